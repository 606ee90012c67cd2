/*
 * Hosts the remote-control tabs and the g-sensor feature for the connected device. Setup reads the
 * "dvb_module_value_key" preference to choose between four tabs (mouse, key, DVB, app) and three
 * tabs (mouse, key, app), opens on the key tab, and on every tab change calls setVisibility to set
 * the tabs' track state and to show or hide the g-sensor and edit buttons. When the stored
 * g-sensor flag is on, accelerometer events go to AppDelegate.sendSensor while the activity is
 * between onResume and onStop. GSensorDialog reports toggles back through gsenor_state_register,
 * which registers or unregisters the listener and saves the flag.
 */
package com.drabenex.android.remoteClient.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.Toast;

import com.drabenex.android.remoteClient.fragment.AppFragment;
import com.drabenex.android.remoteClient.fragment.DVBRCFragment;
import com.drabenex.android.remoteClient.fragment.KeyFragment;
import com.drabenex.android.remoteClient.fragment.MouseFragment;
import com.drabenex.android.remoteClient.gui.GSensorDialog;
import com.drabenex.android.remoteClient.gui.NesTVDialog;
import com.drabenex.android.remoteClient.gui.SegoButton;
import com.drabenex.android.remoteClient.util.AppDelegate;
import com.drabenex.android.remoteClient.util.UpdateDeviceNotify;
import com.drabenex.android.smartRC.R;
import com.drabenex.smartrc.util.DialogType;
import com.umeng.analytics.MobclickAgent;

public class ControlActivity extends TabActivity implements GSensorDialog.GSStateCallback, AppFragment.OnZapTabCallback{
	private static final String TAG = "ControlActivity";
	
	/**
	 * Tab indices used by setVisibility and onZapTab. They match the four-tab layout; without the
	 * DVB module, index 2 is the app tab and APP_TAB never occurs.
	 */
	private static final int MOUSE_TAB  = 0;
	private static final int KEY_TAB    = 1;
	private static final int DVBRC_TAB  = 2;
	private static final int APP_TAB    = 3;
	// The Following variables only for Singleton pattern
	private static ControlActivity mInstance = null;
	// The Following variables for UI Controls
	private TabHost mTabHost = null;
	private ImageButton mBackBtn = null;
	private ImageButton mGsensorBtn = null;
	private SegoButton mEditBtn = null;
	
	// The Following variables for local configure
	private boolean mHasDvbModule = true;
	/**
	 * The label, image and class arrays are parallel, and createTab reads them by the same index,
	 * so each set must keep the same length and order.
	 */
	private int[] mTabLabels_HasDVB = new int[]{R.string.tab_mouse, R.string.tab_key, R.string.tab_dvbrc, R.string.tab_app};
	private int[] mImageIds_HasDVB  = new int[]{R.drawable.tab_mouse_btn, R.drawable.tab_key_btn,R.drawable.tab_dvbrc_btn, R.drawable.tab_app_btn};
	private Class<?>[] mFragments_HasDVB = new Class<?>[]{MouseFragment.class, KeyFragment.class, DVBRCFragment.class, AppFragment.class};
	private int[] mTabLabels = new int[]{R.string.tab_mouse, R.string.tab_key, R.string.tab_app};
	private int[] mImageIds  = new int[]{R.drawable.tab_mouse_btn, R.drawable.tab_key_btn,R.drawable.tab_app_btn};
	private Class<?>[] mFragments = new Class<?>[]{MouseFragment.class, KeyFragment.class, AppFragment.class};
	/**
	 * Screen size in pixels, read once in initialComponents and passed to the dialogs opened from
	 * the g-sensor button.
	 */
	private int mWidth = 0;
	private int mHeight = 0;
	private AppDelegate mAppDel = null;
	/**
	 * Whether accelerometer events are forwarded. It is loaded from "gsensor_key" (default false)
	 * and changed only by gsenor_state_register.
	 */
	private boolean mLocalgs = false;
	private SharedPreferences mShPref = null;
	private SensorManager mSensorManager = null;
	/**
	 * Called when the edit button is pressed. While it is null, presses are ignored.
	 */
	private OnEditAppListener mOnEditAppListener = null;
	
	/**
	 * Returns the instance last set by initialComponents, or null before any ControlActivity has
	 * been created.
	 */
	public static ControlActivity getInstance() {
		return ControlActivity.mInstance;
	}
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "ControlActivity.onCreate");
        setContentView(R.layout.control);
        initialComponents();
    }
    
    @Override
    public void onResume(){
    	super.onResume();
    	Log.d(TAG, "ControlActivity.onResume");
    	// Listening starts only if the saved flag is on and stops in onStop, so sensor events are
    	// not sent while the activity is hidden.
    	if(this.mLocalgs)
    		registerListener();
    	MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause(){
    	super.onPause();
    	MobclickAgent.onPause(this);
    }
    @Override
    public void onStop(){
    	super.onStop();
    	if(this.mLocalgs)
    		unregisterListener();
    }
    
    private void initialComponents(){
    	// The static instance is set before the tabs are built, so getInstance works from the
    	// moment the tab classes start.
    	ControlActivity.mInstance = ControlActivity.this;
    	this.mWidth = getResources().getDisplayMetrics().widthPixels;
		this.mHeight = getResources().getDisplayMetrics().heightPixels;
		this.mAppDel = (AppDelegate)getApplicationContext();
		this.mShPref = getSharedPreferences("gsensor_info", MODE_PRIVATE);
		this.mSensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
		this.mLocalgs = this.mShPref.getBoolean("gsensor_key", false);
		
    	mTabHost = (TabHost)findViewById(android.R.id.tabhost);
    	mBackBtn = (ImageButton)findViewById(R.id.back_btn);
    	mGsensorBtn = (ImageButton)findViewById(R.id.gsensor_btn);
    	mEditBtn = (SegoButton)findViewById(R.id.edit_btn);
    	mBackBtn.setOnClickListener(mOnClickListener);
    	mGsensorBtn.setOnClickListener(mOnClickListener);
    	mEditBtn.setOnClickListener(mOnClickListener);
    	// initial Tabs
    	this.mShPref = getSharedPreferences("dvb_module_value_info", MODE_PRIVATE);
    	this.mHasDvbModule = this.mShPref.getBoolean("dvb_module_value_key", true);
    	if(mHasDvbModule){
    		createTab(mTabLabels_HasDVB, mImageIds_HasDVB, mFragments_HasDVB);
    	} else {
    		createTab(mTabLabels, mImageIds, mFragments);
    	}
    	
    	// Set OnZapTabCallback
    	AppFragment.setZapTabCallback(ControlActivity.this); 
    }
    
    private void createTab(int[] tabLabels, int[] imageIds, Class<?>[] fragments){
    	// The loop runs over fragments.length, so tabLabels and imageIds must hold at least as
    	// many entries.
    	for(int i=0;i<fragments.length;i++){
    		// The label string doubles as the tab tag, so two tabs with the same label would share
    		// a tag.
    		TabHost.TabSpec spec = mTabHost.newTabSpec(getString(tabLabels[i]));
    		Intent intent = new Intent(this,fragments[i]);
    		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		spec.setIndicator(getIndicator(imageIds[i])).setContent(intent);
    		mTabHost.addTab(spec);
    	}
    	
    	mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener(){
			@Override
			public void onTabChanged(String tabId) {
				int curTab = mTabHost.getCurrentTab();
				// This finds the index equal to the current tab and calls setVisibility with it.
				// Example: without DVB, len is 3, so tab 2 (app) gets setVisibility(2), which
				// takes the non-DVB branch of DVBRC_TAB.
				int len = mHasDvbModule?mTabLabels_HasDVB.length:mTabLabels.length;
				for(int i =0 ;i<len;i++){
					if(i!=curTab) continue;
					setVisibility(i);
					break;
				}
			}
    		
    	});
    	// The change listener is set before this call, so selecting the key tab at start also runs
    	// setVisibility and hides both header buttons.
    	mTabHost.setCurrentTab(KEY_TAB);
    }
    /**
     * Inflates a fresh indicator view for each tab and shows only the given image in it. No text
     * is shown.
     */
    private View getIndicator(int imageId){
        
        View tabIndicator = View.inflate(ControlActivity.this, R.layout.control_tab_indicator, null);

        ImageView iv_tab = (ImageView)tabIndicator.findViewById(R.id.iv_tab);
        iv_tab.setImageResource(imageId);

        return tabIndicator;
    }
    
    /**
     * Tells the mouse and key tabs which one owns tracking, shows the g-sensor button on the mouse
     * tab and the edit button only on the app tab. Index 2 is the app tab when there is no DVB
     * module, which is why the else branch shows the edit button.
     */
    private void setVisibility(int i){
    	switch(i){
		case MOUSE_TAB:
			MouseFragment.getInstance().setTrackVisibity(TrackState.MOUSE_STATE);
			KeyFragment.getInstance().setTrackVisibity(TrackState.OTHER_STATE);
			mGsensorBtn.setVisibility(View.VISIBLE);
			mEditBtn.setVisibility(View.GONE);
			break;
		case KEY_TAB:
			MouseFragment.getInstance().setTrackVisibity(TrackState.OTHER_STATE);
			KeyFragment.getInstance().setTrackVisibity(TrackState.KEY_STATE);
			mGsensorBtn.setVisibility(View.GONE);
			mEditBtn.setVisibility(View.GONE);
			break;
		case DVBRC_TAB:
			if(mHasDvbModule){
				MouseFragment.getInstance().setTrackVisibity(TrackState.OTHER_STATE);
				KeyFragment.getInstance().setTrackVisibity(TrackState.OTHER_STATE);
				mGsensorBtn.setVisibility(View.GONE);
				mEditBtn.setVisibility(View.GONE);
			} else {
				MouseFragment.getInstance().setTrackVisibity(TrackState.OTHER_STATE);
				KeyFragment.getInstance().setTrackVisibity(TrackState.OTHER_STATE);
				mGsensorBtn.setVisibility(View.GONE);
				mEditBtn.setVisibility(View.VISIBLE);
			}
			break;
		case APP_TAB:
			MouseFragment.getInstance().setTrackVisibity(TrackState.OTHER_STATE);
			KeyFragment.getInstance().setTrackVisibity(TrackState.OTHER_STATE);
			mGsensorBtn.setVisibility(View.GONE);
			mEditBtn.setVisibility(View.VISIBLE);
			break;					
		}
    }
    
    /**
     * Track states passed to the mouse and key tabs' setTrackVisibity.
     */
    public static enum TrackState{
		KEY_STATE,DRAG_STATE,MOUSE_STATE,OTHER_STATE
	}
    
    private View.OnClickListener mOnClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.back_btn:
				ControlActivity.this.onBackPressed();
				break;
			case R.id.gsensor_btn:
				try{
					// Only with a live connection does the button open the g-sensor dialog.
					// Otherwise a disconnect dialog is shown. Any exception here is logged and the
					// click has no further effect.
					Log.d(TAG, "ControlActivity.mOnClickListener: "+ UpdateDeviceNotify.getInstance().getConnState());
					if(UpdateDeviceNotify.getInstance().getConnState()){
						new GSensorDialog(ControlActivity.this, ControlActivity.this,
								ControlActivity.this.mAppDel, ControlActivity.this.mWidth, ControlActivity.this.mHeight, ControlActivity.this.mLocalgs).show();		
					} else {
						new NesTVDialog(ControlActivity.this, null, DialogType.DisconUrl, ControlActivity.this.mWidth, ControlActivity.this.mHeight, null).show();
					}
				} catch(Exception e){
					Log.d(TAG, "ControlActivity.mOnClickListener。Exception");
				}
				break;
			case R.id.edit_btn:
				Log.d(TAG, "ControlActivity.mOnClickListener.R.id.edit_btn");
				if(mOnEditAppListener!=null){
					mOnEditAppListener.onEditApp();
				}
				break;
			}
		}	
	};

	@Override
	public void gsenor_state_register(boolean value) {
		Log.d(TAG, "ControlActivity.gsenor_state_register.value: "+value);
		this.mLocalgs = value;
		if(this.mLocalgs){
			registerListener();
			Toast.makeText(ControlActivity.this, R.string.alter_gsensor, Toast.LENGTH_SHORT).show();
		} else {
			unregisterListener();
		}
		// mShPref now points at the DVB module file, so write to the g-sensor file explicitly
		SharedPreferences.Editor editor = getSharedPreferences("gsensor_info", MODE_PRIVATE).edit();
		editor.putBoolean("gsensor_key", this.mLocalgs);
		editor.commit();
	}
    
	@Override
	public void onZapTab(){
		// Switches to the DVB tab when it exists. Otherwise it switches to the key tab.
		if(mHasDvbModule){
        	mTabHost.setCurrentTab(ControlActivity.DVBRC_TAB);
        } else {
        	mTabHost.setCurrentTab(ControlActivity.KEY_TAB);
        }
	}
	
	private SensorEventListener mSensorEventListener = new SensorEventListener(){

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			// Every accelerometer reading is forwarded to the application delegate as it arrives.
			// Accuracy changes are ignored.
			ControlActivity.this.mAppDel.sendSensor(event);
		}
		
	};
	
	private void registerListener(){
		// SENSOR_DELAY_FASTEST asks for the highest event rate the device supports, so sendSensor
		// is called very often.
		mSensorManager.registerListener(mSensorEventListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_FASTEST);
	}
	
	private void unregisterListener(){
		mSensorManager.unregisterListener(mSensorEventListener);
	}
	
	/**
	 * true shows the cancel label on the edit button, and false shows the edit label.
	 */
	public void setEditText(boolean editState){
		if(editState){
			mEditBtn.setText(this.getString(R.string.cancel));
		} else {
			mEditBtn.setText(this.getString(R.string.edit));
		}
	}
	
	public void setEditAppListener(OnEditAppListener onEditAppListener){
		this.mOnEditAppListener = onEditAppListener;
	}
}
