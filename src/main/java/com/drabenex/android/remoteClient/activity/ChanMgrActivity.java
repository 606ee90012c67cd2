/*
 * A tab screen that hosts four channel lists (TV, HD, radio and favourites), each launched as
 * intent content. The move button toggles the static isDragSort flag and pushes it into the list
 * views of the TV, HD and radio screens. On resume the activity registers itself as the callback
 * of the application's RcAction and replays the last scan status. A forbid-edit dialog is shown
 * while the status is Scaning and dismissed on End. A service reset posts message 19 to its own
 * handler, but only while resumed.
 */
package com.drabenex.android.remoteClient.activity;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.fortysevendeg.swipelistview.SwipeListView;
import com.drabenex.android.remoteClient.callback.InstaneouseCallback;
import com.drabenex.android.remoteClient.fragment.ChanMgrFavFragment;
import com.drabenex.android.remoteClient.fragment.ChanMgrHDFragment;
import com.drabenex.android.remoteClient.fragment.ChanMgrRadioFragment;
import com.drabenex.android.remoteClient.fragment.ChanMgrTVFragment;
import com.drabenex.android.remoteClient.gui.NesTVDialog;
import com.drabenex.android.remoteClient.gui.SegoTextView;
import com.drabenex.android.remoteClient.upnp.RcAction;
import com.drabenex.android.remoteClient.upnp.RcSubscriptionCallback;
import com.drabenex.android.remoteClient.util.AppDelegate;
import com.drabenex.android.smartRC.R;
import com.drabenex.smartrc.util.DialogType;
import com.umeng.analytics.MobclickAgent;

public class ChanMgrActivity extends TabActivity implements InstaneouseCallback.GENADVBMsgCallback, Handler.Callback {
	
	private static final String TAG = "ChanMgrActivity";
	private TabHost mTabHost = null;
	private SegoTextView mTxtTitle = null;
	private ImageButton mBackBtn = null;
	private ImageButton mMoveBtn = null;
	/**
	 * Indexed in step with mImageIds and mFragments. createTab loops over mFragments.length, so
	 * the other two arrays must be at least as long.
	 */
	private int mTabLabels[] = { R.string.chan_tv, R.string.chan_hd, R.string.chan_radio, R.string.chan_fav };
	private int mImageIds[] = { R.drawable.tab_tv_btn,	R.drawable.tab_hd_btn, R.drawable.tab_radio_btn, R.drawable.tab_fav_btn };
	/**
	 * Each class is started through an Intent as the content of its tab.
	 */
	private Class<?> mFragments[] = { 
			ChanMgrTVFragment.class, ChanMgrHDFragment.class, ChanMgrRadioFragment.class, ChanMgrFavFragment.class };
	/**
	 * Set only between onResume and onPause; it gates onDvbServiceReset.
	 */
	private boolean mIsResume = false;
	
	private RcAction mRcAction;
	private NesTVDialog forbidDialog;

	private Handler mHandler = null;

	/**
	 * Static, so it is shared across instances. It is reset to false in onResume and after back,
	 * so every visit starts outside drag mode.
	 */
	public static boolean isDragSort = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "ChanMgrActivity.onCreate");
		setContentView(R.layout.channelmgr);
		initialComponents();
	}

	@Override
	protected void onResume() {
		super.onResume();
		isDragSort = false;
		if (mRcAction != null) {
			mRcAction.setCallback(this);
		}
		// Applies the status last stored by RcSubscriptionCallback, so the dialog matches a scan
		// that started or ended while this screen was paused.
		onDvbScanStatusChange(RcSubscriptionCallback.scanStatus);
		mIsResume = true;
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mIsResume = false;
		MobclickAgent.onPause(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		isDragSort = false;
	}

	private void initialComponents() {
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		mTxtTitle = (SegoTextView) findViewById(R.id.txt_title);
		mBackBtn = (ImageButton) findViewById(R.id.back_btn);
		mMoveBtn = (ImageButton) findViewById(R.id.move_btn);
		
		mTxtTitle.setGravity(Gravity.CENTER);
		
		mBackBtn.setOnClickListener(mOnClickListener);
		mMoveBtn.setOnClickListener(mOnClickListener);

		createTab(mTabLabels, mImageIds, mFragments);
		
		// The application object must be an AppDelegate or this cast throws.
		mRcAction = ((AppDelegate) getApplicationContext()).getRcAction();
		int mWidth = getResources().getDisplayMetrics().widthPixels;
		int mHeight = getResources().getDisplayMetrics().heightPixels;
		// The dialog is sized to the screen's pixel width and height.
		forbidDialog = new NesTVDialog(this, null, DialogType.ForbidEdit, mWidth, mHeight, null);
		
		// Created last in setup; onDvbServiceReset checks for null in case it is called before
		// this point.
		mHandler = new Handler(this);
	}

	private void createTab(int tabLables[], int imageIds[], Class<?> fragments[]) {
		for (int i = 0; i < fragments.length; i++) {
			// The label text doubles as the tab's tag.
			TabHost.TabSpec spec = mTabHost.newTabSpec(getString(tabLables[i]));
			Intent intent = new Intent(this, fragments[i]);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			spec.setIndicator(getIndicator(getString(tabLables[i]), imageIds[i])).setContent(intent);
			mTabHost.addTab(spec);
		}
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.back_btn:
					onBackPressed();
					break;
				case R.id.move_btn:
					// Each tap flips the flag and swaps the icon between the move and confirm
					// images.
					isDragSort = !isDragSort;
					if (isDragSort) {
						mMoveBtn.setImageResource(R.drawable.move_ok_btn);
					} else {
						mMoveBtn.setImageResource(R.drawable.move_btn);
					}
					
					// Each getter is static and can return null when that screen's list does not
					// exist yet, so that screen is skipped. The favourites list is not included.
					SwipeListView sv = ChanMgrTVFragment.getTVListView();
					if (sv != null) {
						sv.setDragSort(isDragSort);
						ChanMgrTVFragment.getTVListAdapater().setAllowMove(isDragSort);
					}
					sv = ChanMgrHDFragment.getTVListView();
					if (sv != null) {
						sv.setDragSort(isDragSort);
						ChanMgrHDFragment.getTVListAdapater().setAllowMove(isDragSort);
					}
					sv = ChanMgrRadioFragment.getTVListView();
					if (sv != null) {
						sv.setDragSort(isDragSort);
						ChanMgrRadioFragment.getTVListAdapater().setAllowMove(isDragSort);
					}
					break;
				default:
					break;
			}
		}
	};
	
	private View getIndicator(String name, int imageId) {
		View tabIndicator = View.inflate(this, R.layout.dvb_tab_indicator, null);
		TextView ivTab = (TextView) tabIndicator.findViewById(R.id.iv_tab);
		ivTab.setText(name);
		ivTab.setBackgroundResource(imageId);
		return tabIndicator;
	}

	@Override
	public void playStreamErr(int err) {
	}

	@Override
	public void onDvbScanStatusChange(InstaneouseCallback.GENADVBMsgCallback.ScanStatus status) {
		switch (status) {
		case Scaning:
			// runOnUiThread lets the dialog be shown from whichever thread delivers the callback.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showForbidDialog();
				}
			});
			break;
		case End:
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dismissForbidDialog();
				}
			});
			break;
		// Any other status leaves the dialog as it is.
		default:
			break;
		}
	}
	
	@Override
	public void onDvbServiceReset() {
		Log.d(TAG, "ChanMgrActivity.onDvbServiceReset: mIsResume = "+mIsResume);
		if (mIsResume) {
			if (mHandler != null) {
				// 19: DVB service reset message
				mHandler.sendEmptyMessage(19);
			} else {
				Log.d(TAG, "ChanMgrActivity.onDvbServiceReset: mHandler = null");
			}
		}
	}
	
	private void showForbidDialog() {
		Log.i(TAG, "showForbidDialog");
		// Skips showing when the activity is finishing or the dialog is already up.
		if(forbidDialog != null && !this.isFinishing() && !forbidDialog.isShowing())
			forbidDialog.show();
	}
		
	private void dismissForbidDialog() {
		Log.i(TAG, "dismissForbidDialog");
		// The same guards as showForbidDialog: nothing is dismissed while finishing or when
		// nothing is showing.
		if(forbidDialog != null && !this.isFinishing() && forbidDialog.isShowing())
			forbidDialog.dismiss();
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		// Returns true, meaning handled, only when the decor view is null. Every other case,
		// including what 19, returns false.
		boolean ret = false;
		Activity theActivity = ChanMgrActivity.this;
		if (theActivity.getWindow().getDecorView() == null) {
			ret = true;
		} else {
			switch (msg.what) {
				case 19:
					break;
				default:
					break;
				}
		}
		return ret;
	}
}
