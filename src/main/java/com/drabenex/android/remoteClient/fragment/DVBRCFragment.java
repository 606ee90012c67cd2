/*
 * Shows a remote-control screen built from four key panels. onCreate inflates the layout, then
 * initialComponent scales each panel to the screen height, resizes some image buttons relative to
 * the screen width, and attaches one shared click listener to every button. The listener maps each
 * clicked view id to a NesRcKeycode and passes it to sendMsg. sendMsg fetches the current RcAction
 * from the application and sends the key only while UpdateDeviceNotify reports a connection;
 * otherwise it shows a disconnection dialog. The display width and height read in initialComponent
 * are shared by the sizing helpers and the dialog, so they must be set before any resizing or
 * click handling.
 */
package com.drabenex.android.remoteClient.fragment;

import android.app.Activity;
import android.app.Service;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.drabenex.android.remoteClient.gui.NesTVDialog;
import com.drabenex.android.remoteClient.upnp.RcAction;
import com.drabenex.android.remoteClient.util.AppDelegate;
import com.drabenex.android.remoteClient.util.UpdateDeviceNotify;
import com.drabenex.android.smartRC.R;
import com.drabenex.smartrc.util.DialogType;
import com.drabenex.smartrc.util.Keycode.NesRcKeycode;

public class DVBRCFragment extends Activity {

	private static final String TAG = "DVBRCFragment";

	/**
	 * Chooses which design height adjustHeight applies, one value per key panel looked up in
	 * initialComponent.
	 */
	private enum ViewType {
		COLOR,
		DIRECT,
		UPDOWN,
		NUMBER
	};

	/**
	 * The vibrator gives haptic feedback only after a key is sent. The delegate is the application
	 * object that supplies the RcAction.
	 */
	private Vibrator mVibrator = null;
	private AppDelegate mAppDel = null;
	/**
	 * Holds the last RcAction read from the delegate. It may still be null after initialComponent,
	 * so sendMsg reads it again on every click.
	 */
	private RcAction mRcAction = null;

	/**
	 * Screen size in pixels from the display metrics. It stays 0 until initialComponent runs, and
	 * both sizing helpers and the dialog rely on it.
	 */
	private int mDisplayWidth = 0;
	private int mDisplayHeight = 0;

	/**
	 * Design heights in pixels against a 1920-pixel reference screen; calculateHeight scales each
	 * one to the real display. The four panel heights sum to 3840, twice the reference, so
	 * together the panels span twice the screen height.
	 */
	private static final double DEFAULT_HEIGHT = 1920.0;
	private static final double COLOR_HEIGHT = 1080.0;
	private static final double DIRECT_HEIGHT = 1032.0;
	private static final double UPDOWN_HEIGHT = 768.0;
	private static final double NUMBER_HEIGHT = 960.0;
	private static final double AVERAGE_HEIGHT = 240.0;



	/**
	 * Panel containers. Every button is looked up inside one of them, so each button id must exist
	 * within its own panel's layout.
	 */
	private View mColorKey = null;
	private View mDirectKey = null;
	private View mUpdownKey = null;
	private View mNumberKey = null;

	private ImageButton mPowerBtn = null;
	private Button mMuteBtn = null;
	private ImageButton mRewindBtn = null;
	private ImageButton mFastForwardBtn = null;
	private ImageButton mPreviousBtn = null;
	private ImageButton mNextBtn = null;
	private ImageButton mMousOnOffBtn = null;
	private ImageButton mPlayPauseBtn = null;
	private ImageButton mStopBtn = null;
	private Button mRecBtn = null;
	private Button mF1findBtn = null;
	private Button mF2zoomBtn = null;
	private Button mF3txtBtn = null;
	private Button mF4favBtn = null;
	private Button mRedBtn = null;
	private Button mGreenBtn = null;
	private Button mYellowBtn = null;
	private Button mBlueBtn = null;
	private ImageButton mMenuBtn = null;
	private ImageButton mBackBtn = null;
	private ImageButton mHomeBtn = null;
	private ImageButton mEPGBtn = null;
	private ImageButton mUpBtn = null;
	private ImageButton mDownBtn = null;
	private ImageButton mLeftBtn = null;
	private ImageButton mRightBtn = null;
	private ImageButton mOKBtn = null;
	private ImageButton mVolUpBtn = null;
	private ImageButton mVolDownBtn = null;
	private ImageButton mPageUpBtn = null;
	private ImageButton mPageDownBtn = null;
	private ImageButton mDVBWindowBtn = null;
	private ImageButton mInfoBtn = null;
	private Button mOneBtn = null;
	private Button mTwoBtn = null;
	private Button mThreeBtn = null;
	private Button mFourBtn = null;
	private Button mFiveBtn = null;
	private Button mSixBtn = null;
	private Button mSevenBtn = null;
	private Button mEightBtn = null;
	private Button mNineBtn = null;
	private Button mAudioBtn = null;
	private Button mZeroBtn = null;
	private Button mTVRadioBtn = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG,"DVBRCFragment.onCreate");
		// The layout must be inflated before initialComponent, because every findViewById call
		// there depends on these views existing.
		setContentView(R.layout.dvbrc_pager);

		initialComponent();
	}

	private void initialComponent(){
		Log.d(TAG,"DVBRCFragment.initialComponent");
		mVibrator = (Vibrator) getApplication().getSystemService(Service.VIBRATOR_SERVICE);
		// The cast requires the application class to be AppDelegate; any other Application
		// subclass would throw ClassCastException here.
		mAppDel = (AppDelegate)DVBRCFragment.this.getApplicationContext();
		mRcAction = mAppDel.getRcAction();

		// Metrics are read once, in the orientation the activity was created in, and are not
		// refreshed later.
		mDisplayWidth = this.getResources().getDisplayMetrics().widthPixels;
		mDisplayHeight = this.getResources().getDisplayMetrics().heightPixels;
		
		Log.d(TAG,"DVBRCFragment.initialComponent.mDisplayWidth: "+mDisplayWidth);
		Log.d(TAG,"DVBRCFragment.initialComponent.mDisplayHeight: "+mDisplayHeight);
		/*	Modify layout's height	*/
		mColorKey = findViewById(R.id.colorkey);
		mDirectKey = findViewById(R.id.directkey);
		mUpdownKey = findViewById(R.id.updownkey);
		mNumberKey = findViewById(R.id.numberkey);
		adjustHeight(mColorKey,ViewType.COLOR);
		adjustHeight(mDirectKey,ViewType.DIRECT);
		adjustHeight(mUpdownKey,ViewType.UPDOWN);
		adjustHeight(mNumberKey,ViewType.NUMBER);

		/*	ColorKey	*/
		mPowerBtn = (ImageButton)mColorKey.findViewById(R.id.rc_power_btn);
		mMuteBtn = (Button)mColorKey.findViewById(R.id.rc_mute_btn);
		mRewindBtn = (ImageButton)mColorKey.findViewById(R.id.rc_rewind_btn);
		mFastForwardBtn = (ImageButton)mColorKey.findViewById(R.id.rc_fastforward_btn);
		mPreviousBtn = (ImageButton)mColorKey.findViewById(R.id.rc_previous_btn);
		mNextBtn = (ImageButton)mColorKey.findViewById(R.id.rc_next_btn);

		mMousOnOffBtn = (ImageButton)mColorKey.findViewById(R.id.rc_mouse_onoff_btn);
		mPlayPauseBtn = (ImageButton)mColorKey.findViewById(R.id.rc_play_pause_btn);
		mStopBtn = (ImageButton)mColorKey.findViewById(R.id.rc_stop_btn);
		mRecBtn = (Button)mColorKey.findViewById(R.id.rc_rec_btn);

		mF1findBtn = (Button)mColorKey.findViewById(R.id.rc_find_btn);
		mF2zoomBtn = (Button)mColorKey.findViewById(R.id.rc_zoom_btn);
		mF3txtBtn = (Button)mColorKey.findViewById(R.id.rc_txt_btn);
		mF4favBtn = (Button)mColorKey.findViewById(R.id.rc_fav_btn);
		mRedBtn = (Button)mColorKey.findViewById(R.id.rc_red_btn);
		mGreenBtn = (Button)mColorKey.findViewById(R.id.rc_green_btn);
		mYellowBtn = (Button)mColorKey.findViewById(R.id.rc_yellow_btn);
		mBlueBtn = (Button)mColorKey.findViewById(R.id.rc_blue_btn);

		/*	Direction	*/
		mMenuBtn = (ImageButton)mDirectKey.findViewById(R.id.rc_menu_btn);
		mBackBtn = (ImageButton)mDirectKey.findViewById(R.id.rc_back_btn);
		mHomeBtn = (ImageButton)mDirectKey.findViewById(R.id.rc_home_btn);
		mEPGBtn = (ImageButton)mDirectKey.findViewById(R.id.rc_epg_btn);
		mUpBtn = (ImageButton)mDirectKey.findViewById(R.id.rc_up_btn);
		mDownBtn = (ImageButton)mDirectKey.findViewById(R.id.rc_down_btn);
		mLeftBtn = (ImageButton)mDirectKey.findViewById(R.id.rc_left_btn);
		mRightBtn = (ImageButton)mDirectKey.findViewById(R.id.rc_right_btn);
		mOKBtn = (ImageButton)mDirectKey.findViewById(R.id.rc_ok_btn);

		// Only the direction keys, the DVB window key and the info key are resized. Volume and
		// page keys keep the sizes from their layout.
		adjustButtonSize(mMenuBtn);
		adjustButtonSize(mBackBtn);
		adjustButtonSize(mHomeBtn);
		adjustButtonSize(mEPGBtn);
		adjustButtonSize(mUpBtn);
		adjustButtonSize(mDownBtn);
		adjustButtonSize(mLeftBtn);
		adjustButtonSize(mRightBtn);
		adjustButtonSize(mOKBtn);
		/*	UpDown	*/
		mVolUpBtn = (ImageButton)mUpdownKey.findViewById(R.id.rc_vol_up);
		mVolDownBtn = (ImageButton)mUpdownKey.findViewById(R.id.rc_vol_down);
		mPageUpBtn = (ImageButton)mUpdownKey.findViewById(R.id.rc_pg_up);
		mPageDownBtn = (ImageButton)mUpdownKey.findViewById(R.id.rc_pg_down);

		mDVBWindowBtn = (ImageButton)mUpdownKey.findViewById(R.id.rc_dvb_window);
		mInfoBtn = (ImageButton)mUpdownKey.findViewById(R.id.rc_info);

		adjustButtonSize(mDVBWindowBtn);
		adjustButtonSize(mInfoBtn);

		/*	Number	*/
		mOneBtn = (Button)mNumberKey.findViewById(R.id.rc_one_btn);
		mTwoBtn = (Button)mNumberKey.findViewById(R.id.rc_two_btn);
		mThreeBtn = (Button)mNumberKey.findViewById(R.id.rc_three_btn);
		mFourBtn = (Button)mNumberKey.findViewById(R.id.rc_four_btn);
		mFiveBtn = (Button)mNumberKey.findViewById(R.id.rc_five_btn);
		mSixBtn = (Button)mNumberKey.findViewById(R.id.rc_six_btn);
		mSevenBtn = (Button)mNumberKey.findViewById(R.id.rc_seven_btn);
		mEightBtn = (Button)mNumberKey.findViewById(R.id.rc_eight_btn);
		mNineBtn = (Button)mNumberKey.findViewById(R.id.rc_nine_btn);
		mAudioBtn = (Button)mNumberKey.findViewById(R.id.rc_audio_btn);
		mZeroBtn = (Button)mNumberKey.findViewById(R.id.rc_zero_btn);
		mTVRadioBtn = (Button)mNumberKey.findViewById(R.id.rc_tv_radio_btn);

		/*	Register Button OnClickListener	*/
		mPowerBtn.setOnClickListener(mOnClickListener);
		mMuteBtn.setOnClickListener(mOnClickListener);
		mRewindBtn.setOnClickListener(mOnClickListener);
		mFastForwardBtn.setOnClickListener(mOnClickListener);
		mPreviousBtn.setOnClickListener(mOnClickListener);
		mNextBtn.setOnClickListener(mOnClickListener);

		mMousOnOffBtn.setOnClickListener(mOnClickListener);
		mPlayPauseBtn.setOnClickListener(mOnClickListener);
		mStopBtn.setOnClickListener(mOnClickListener);
		mRecBtn.setOnClickListener(mOnClickListener);

		mF1findBtn.setOnClickListener(mOnClickListener);
		mF2zoomBtn.setOnClickListener(mOnClickListener);
		mF3txtBtn.setOnClickListener(mOnClickListener);
		mF4favBtn.setOnClickListener(mOnClickListener);
		mRedBtn.setOnClickListener(mOnClickListener);
		mGreenBtn.setOnClickListener(mOnClickListener);
		mYellowBtn.setOnClickListener(mOnClickListener);
		mBlueBtn.setOnClickListener(mOnClickListener);

		mMenuBtn.setOnClickListener(mOnClickListener);
		mBackBtn.setOnClickListener(mOnClickListener);
		mHomeBtn.setOnClickListener(mOnClickListener);
		mEPGBtn.setOnClickListener(mOnClickListener);
		mUpBtn.setOnClickListener(mOnClickListener);
		mDownBtn.setOnClickListener(mOnClickListener);
		mLeftBtn.setOnClickListener(mOnClickListener);
		mRightBtn.setOnClickListener(mOnClickListener);
		mOKBtn.setOnClickListener(mOnClickListener);

		mVolUpBtn.setOnClickListener(mOnClickListener);
		mVolDownBtn.setOnClickListener(mOnClickListener);
		mPageUpBtn.setOnClickListener(mOnClickListener);
		mPageDownBtn.setOnClickListener(mOnClickListener);
		mDVBWindowBtn.setOnClickListener(mOnClickListener);
		mInfoBtn.setOnClickListener(mOnClickListener);

		mOneBtn.setOnClickListener(mOnClickListener);
		mTwoBtn.setOnClickListener(mOnClickListener);
		mThreeBtn.setOnClickListener(mOnClickListener);
		mFourBtn.setOnClickListener(mOnClickListener);
		mFiveBtn.setOnClickListener(mOnClickListener);
		mSixBtn.setOnClickListener(mOnClickListener);
		mSevenBtn.setOnClickListener(mOnClickListener);
		mEightBtn.setOnClickListener(mOnClickListener);
		mNineBtn.setOnClickListener(mOnClickListener);
		mAudioBtn.setOnClickListener(mOnClickListener);
		mZeroBtn.setOnClickListener(mOnClickListener);
		mTVRadioBtn.setOnClickListener(mOnClickListener);

	}

	// Button Click.
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		// Dispatches on the clicked view's id. An id not listed reaches default and sends nothing,
		// so any new button needs both a case here and a registration in initialComponent.
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			/*		ColorKey		*/
			case R.id.rc_power_btn:
				sendMsg(NesRcKeycode.KEYCODE_POWER);
				break;
			case R.id.rc_mute_btn:
				sendMsg(NesRcKeycode.KEYCODE_VOLUME_MUTE);
				break;
			case R.id.rc_rewind_btn:
				sendMsg(NesRcKeycode.KEYCODE_MEDIA_REWIND);
				break;
			case R.id.rc_fastforward_btn:
				sendMsg(NesRcKeycode.KEYCODE_MEDIA_FAST_FORWARD);
				break;
			case R.id.rc_previous_btn:
				sendMsg(NesRcKeycode.KEYCODE_MEDIA_PREVIOUS);
				break;
			case R.id.rc_next_btn:
				sendMsg(NesRcKeycode.KEYCODE_MEDIA_NEXT);
				break;
			case R.id.rc_mouse_onoff_btn:
				sendMsg(NesRcKeycode.KEYCODE_SEN5_MOUSE_ON_OFF);
				break;
			case R.id.rc_play_pause_btn:
				sendMsg(NesRcKeycode.KEYCODE_MEDIA_PLAY_PAUSE);
				break;
			case R.id.rc_stop_btn:
				sendMsg(NesRcKeycode.KEYCODE_MEDIA_STOP);
				break;
			// Record is sent as function key F12, in line with the other labelled keys mapped to
			// F-codes below.
			case R.id.rc_rec_btn:
				sendMsg(NesRcKeycode.KEYCODE_F12);
				break;
			case R.id.rc_find_btn:	//F1
				sendMsg(NesRcKeycode.KEYCODE_F1);
				break;
			case R.id.rc_zoom_btn:	//F2
				sendMsg(NesRcKeycode.KEYCODE_F2);
				break;
			case R.id.rc_txt_btn:	//F3
				sendMsg(NesRcKeycode.KEYCODE_F3);
				break;
			case R.id.rc_fav_btn:
				sendMsg(NesRcKeycode.KEYCODE_FAV);
				break;
			case R.id.rc_red_btn:
				sendMsg(NesRcKeycode.KEYCODE_PROG_RED);
				break;
			case R.id.rc_green_btn:
				sendMsg(NesRcKeycode.KEYCODE_PROG_GREEN);
				break;
			case R.id.rc_yellow_btn:
				sendMsg(NesRcKeycode.KEYCODE_PROG_YELLOW);
				break;
			case R.id.rc_blue_btn:
				sendMsg(NesRcKeycode.KEYCODE_PROG_BLUE);
				break;
				/*		Direction Key	*/
			case R.id.rc_menu_btn:
				sendMsg(NesRcKeycode.KEYCODE_MENU);
				break;
			case R.id.rc_back_btn:
				sendMsg(NesRcKeycode.KEYCODE_BACK);
				break;
			case R.id.rc_home_btn:
				sendMsg(NesRcKeycode.KEYCODE_HOME);
				break;
			case R.id.rc_epg_btn:		//F7
				sendMsg(NesRcKeycode.KEYCODE_F7);
				break;
			case R.id.rc_ok_btn:
				sendMsg(NesRcKeycode.KEYCODE_DPAD_CENTER);
				break;
			case R.id.rc_left_btn:
				sendMsg(NesRcKeycode.KEYCODE_DPAD_LEFT);
				break;
			case R.id.rc_right_btn:
				sendMsg(NesRcKeycode.KEYCODE_DPAD_RIGHT);
				break;
			case R.id.rc_up_btn:
				sendMsg(NesRcKeycode.KEYCODE_DPAD_UP);
				break;
			case R.id.rc_down_btn:
				sendMsg(NesRcKeycode.KEYCODE_DPAD_DOWN);
				break;
				/*		Number Key	*/
			case R.id.rc_one_btn:
				sendMsg(NesRcKeycode.KEYCODE_1);
				break;
			case R.id.rc_two_btn:
				sendMsg(NesRcKeycode.KEYCODE_2);
				break;
			case R.id.rc_three_btn:
				sendMsg(NesRcKeycode.KEYCODE_3);
				break;
			case R.id.rc_four_btn:
				sendMsg(NesRcKeycode.KEYCODE_4);
				break;
			case R.id.rc_five_btn:
				sendMsg(NesRcKeycode.KEYCODE_5);
				break;
			case R.id.rc_six_btn:
				sendMsg(NesRcKeycode.KEYCODE_6);
				break;
			case R.id.rc_seven_btn:
				sendMsg(NesRcKeycode.KEYCODE_7);
				break;
			case R.id.rc_eight_btn:
				sendMsg(NesRcKeycode.KEYCODE_8);
				break;
			case R.id.rc_nine_btn:
				sendMsg(NesRcKeycode.KEYCODE_9);
				break;
			case R.id.rc_audio_btn:		//F8
				sendMsg(NesRcKeycode.KEYCODE_F8);
				break;
			case R.id.rc_zero_btn:
				sendMsg(NesRcKeycode.KEYCODE_0);
				break;
			case R.id.rc_tv_radio_btn:	//F10
				sendMsg(NesRcKeycode.KEYCODE_F10);
				break;
				/*		Up Down Key	*/
			case R.id.rc_vol_up:
				sendMsg(NesRcKeycode.KEYCODE_VOLUME_UP);
				break;
			case R.id.rc_vol_down:
				sendMsg(NesRcKeycode.KEYCODE_VOLUME_DOWN);
				break;
			case R.id.rc_dvb_window:
				sendMsg(NesRcKeycode.KEYCODE_SEN5_DVB_MIN_WIN_ON_OFF);
				break;
			case R.id.rc_info:			//F5
				sendMsg(NesRcKeycode.KEYCODE_F5);
				break;
			case R.id.rc_pg_up:
				sendMsg(NesRcKeycode.KEYCODE_PAGE_UP);
				break;
			case R.id.rc_pg_down:
				sendMsg(NesRcKeycode.KEYCODE_PAGE_DOWN);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Reads the RcAction from the delegate on every call, so a connection set up after onCreate is
	 * picked up without restarting the screen. The key is sent only when the connection state is
	 * true and the action is non-null. The 40 ms vibration follows only a send that returns
	 * normally.
	 */
	private void sendMsg(NesRcKeycode command){
		try {
			Log.d(TAG,"DVBRCFragment.sendMsg: "+UpdateDeviceNotify.getInstance().getConnState());
			mRcAction = mAppDel.getRcAction();
			// Both conditions are needed: a true connection state with a null action would
			// otherwise reach sendKeyCode on null.
			if(UpdateDeviceNotify.getInstance().getConnState() && mRcAction != null){
				mRcAction.sendKeyCode(command,"@@");
				mVibrator.vibrate(40);
			}
			else{
				//	Tell user that the remote client connection is unavailable
				NesTVDialog dialog = new NesTVDialog(this,null,DialogType.DisconUrl,mDisplayWidth,mDisplayHeight,null);
				dialog.show();
			}
		} catch (Exception e) {
			Log.d(TAG,"DVBRCFragment.sendMsg.Exception");
		}

	}

	/**
	 * Sets the view's height to its panel's design height scaled to this display. For example, on
	 * a 1280-pixel-high screen COLOR gives 1280 × 1080 / 1920 = 720. If a ViewType without a case
	 * were passed, height would stay 0 and the view would collapse.
	 */
	private void adjustHeight(View view,ViewType type){

		double height = 0;
		switch(type){
		case COLOR:
			height = calculateHeight(COLOR_HEIGHT);
			break;
		case DIRECT:
			height = calculateHeight(DIRECT_HEIGHT);
			break;
		case UPDOWN:
			height = calculateHeight(UPDOWN_HEIGHT);
			break;
		case NUMBER:
			height = calculateHeight(NUMBER_HEIGHT);
			break;
		default:
			break;
		}
		// Requires the view to already carry layout params from inflation. Calling setLayoutParams
		// again, rather than only mutating the params, makes the view request a new layout.
		ViewGroup.LayoutParams params = view.getLayoutParams();
		// The cast truncates toward zero, so a scaled value such as 719.9 becomes 719.
		params.height = (int)height;
		view.setLayoutParams(params);
	}

	/**
	 * Scales linearly from the 1920 reference. For example, DIRECT_HEIGHT on a 2560-pixel-high
	 * display gives 2560 × 1032 / 1920 = 1376. Casting mDisplayHeight to double first keeps the
	 * product from overflowing int and avoids early rounding.
	 */
	private double calculateHeight(double iniHeight){
		return ((double)mDisplayHeight*iniHeight)/DEFAULT_HEIGHT;
	}

	/**
	 * Sizes image buttons from the screen width using integer division. On a 1080-pixel-wide
	 * screen, menu, back, home, EPG, DVB window and info become 180 square, OK becomes 270 square,
	 * left and right become 172 by 432, and up and down become 432 by 172.
	 */
	private void adjustButtonSize(ImageButton ivbtn){

		ViewGroup.LayoutParams lpParam = ivbtn.getLayoutParams();
		switch(ivbtn.getId()){
		case R.id.rc_menu_btn:
		case R.id.rc_back_btn:
		case R.id.rc_home_btn:
		case R.id.rc_epg_btn:
			lpParam.width = (mDisplayWidth/6);
			lpParam.height = (mDisplayWidth/6);
			break;
		case R.id.rc_ok_btn:
			lpParam.width = (mDisplayWidth/4);
			lpParam.height = (mDisplayWidth/4);
			break;
		case R.id.rc_left_btn:
		case R.id.rc_right_btn:
			// 172 is a fixed pixel value that does not scale with the screen, unlike the other
			// dimension of these keys.
			lpParam.width = 172;
			// Multiplying before dividing rounds only once: 1081 × 2 / 5 gives 432, with the
			// fraction dropped at the end.
			lpParam.height = (mDisplayWidth*2)/5;
			break;
		case R.id.rc_up_btn:
		case R.id.rc_down_btn:
			lpParam.width = (mDisplayWidth*2)/5;
			lpParam.height = 172;
			break;
		case R.id.rc_dvb_window:
		case R.id.rc_info:
			lpParam.width = (mDisplayWidth/6);
			lpParam.height = (mDisplayWidth/6);
			break;
		// Buttons whose ids are not listed keep their inflated size, although setLayoutParams is
		// still applied to them below.
		default:
			break;
		}
		ivbtn.setLayoutParams(lpParam);
	}

}
