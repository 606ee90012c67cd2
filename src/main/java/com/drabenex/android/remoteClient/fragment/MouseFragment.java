/*
 * Runs a remote-control screen for a connected device, with a touch track, key buttons, a text
 * push field and a screenshot button. Setup in onCreate registers this activity with
 * UpdateDeviceNotify and posts SET_MSGCB_HANDLE to a Handler on the main thread. The handler then
 * fetches the current RcAction, starts GetPortTask to look up the mouse port, starts the
 * connection watch thread and registers the send callbacks. RcAction results come back through the
 * callback methods, which post codes to the same handler so that retries and toasts run from
 * handleMessage. Send failures share one throttle timestamp that limits how often a
 * connectivity-change broadcast goes out.
 */
package com.drabenex.android.remoteClient.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drabenex.android.remoteClient.activity.ControlActivity;
import com.drabenex.android.remoteClient.activity.FileManagerActivity;
import com.drabenex.android.remoteClient.callback.RcActionCallback;
import com.drabenex.android.remoteClient.gui.MouseTrack;
import com.drabenex.android.remoteClient.gui.NesTVDialog;
import com.drabenex.android.remoteClient.gui.PushStrEditText;
import com.drabenex.android.remoteClient.gui.RepeatButton;
import com.drabenex.android.remoteClient.upnp.RcAction;
import com.drabenex.android.remoteClient.util.AppDelegate;
import com.drabenex.android.remoteClient.util.ScreenShot;
import com.drabenex.android.remoteClient.util.UpdateDeviceNotify;
import com.drabenex.android.smartRC.R;
import com.drabenex.smartrc.util.DialogType;
import com.drabenex.smartrc.util.Keycode;

public class MouseFragment extends Activity implements
		RcActionCallback.SendKeycodeCallback, RcActionCallback.SendTextCallback, UpdateDeviceNotify.UpdateDeviceCallback, RcActionCallback.ScreenShotCallback, Handler.Callback {
	private static final String TAG = "MouseFragment";
	/**
	 * These codes are the msg.what values handled in handleMessage; callbacks post them instead of
	 * acting directly, so the work happens on the handler's thread.
	 */
	private static final int SET_MSGCB_HANDLE = 0;
	private static final int GET_PORT_HANDLE = 1;
	private static final int SET_SSCB_HANDLE = 2;
	private static final int SS_SUCCESS_HANDLE = 3;
	private static final int SS_FAILURE_HANDLE = 4;
	/**
	 * Minimum gap in milliseconds between two connectivity-change broadcasts sent after a failed
	 * key or text send.
	 */
	private static final long REFRESH_PERIOD = 3000;
	/**
	 * Passed to both RepeatButtons as the repeat period in milliseconds for their long-press
	 * action.
	 */
	private static final int LONGCLICK_PERIOD = 2000;
	/**
	 * Set in initialComponent and cleared in onDestroy, so getInstance returns null before the
	 * first onCreate and after the current instance is destroyed.
	 */
	private static MouseFragment mInstance = null;
	private Vibrator mVibrator = null;
	private RcAction mRcAction = null;
	private AppDelegate mAppDel = null;
	private long refreshTime = 0;
	private Handler mHandler = null;
	/**
	 * Counts failed mouse-port lookups; GET_PORT_HANDLE stops retrying once this reaches 3.
	 */
	private int GET_NUM = 0;
	private GetPortTask getPortTask = null;
	// 屏幕宽高
	private int mWidth = 0;
	private int mHeight = 0;
	// Mouse相关
	private LinearLayout mMouseLayout = null;
	private MouseTrack mMouseTrack = null;
	private LinearLayout mFourBtnLayout = null;
	private LinearLayout mPushStringLayout = null;
	// Four Button Layout
	private ImageButton btnMenu = null;
	private RepeatButton btnHome = null;
	private ImageButton btnBack = null;
	private RepeatButton btnSreenShot = null;
	private ImageButton btnEnterPWD = null;
	// Push String Layout
	private PushStrEditText txtMsg = null;
	private ImageView btnSend = null;
	
	/**
	 * Decides which of the two bottom layouts is visible: false shows the four buttons, true shows
	 * the text field and send button.
	 */
	private boolean mOpenSendTxt = false;
	
	public MouseFragment() {
	}

	public static MouseFragment getInstance() {
		return mInstance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "MouseFragment.onCreate");
		setContentView(R.layout.mouse_pager);
		initialComponent();
	}

	@Override
	protected void onDestroy() {
		// A newer instance may already have replaced mInstance; clearing only when it is still
		// this keeps the newer screen's registration with UpdateDeviceNotify.
		if (mInstance == this) {
			mInstance = null;
			UpdateDeviceNotify.getInstance().setMouseCallback(null);
		}
		super.onDestroy();
	}

	private void initialComponent() {
		Log.d(TAG, "MouseFragment.initialComponent");
		// The instance, handler and RcAction must be in place before registering with
		// UpdateDeviceNotify, because its resetParam callback posts to mHandler.
		mInstance = this;
		mAppDel = (AppDelegate) getApplicationContext();
		mHandler = new Handler(this);
		mRcAction = mAppDel.getRcAction();
		UpdateDeviceNotify.getInstance().setMouseCallback(this);
		mVibrator = (Vibrator) getApplication().getSystemService(Activity.VIBRATOR_SERVICE);
		//屏幕宽高
		mWidth = getResources().getDisplayMetrics().widthPixels;
		mHeight = getResources().getDisplayMetrics().heightPixels;
		// Mouse相关
		mMouseLayout = (LinearLayout) findViewById(R.id.mouse_layout);
		mMouseTrack = (MouseTrack) findViewById(R.id.mouse_track);
		mFourBtnLayout = (LinearLayout) findViewById(R.id.four_btn_layout);
		mPushStringLayout = (LinearLayout) findViewById(R.id.push_string_layout);		
		//Four Button Layout
		btnBack = (ImageButton) findViewById(R.id.btn_back);
		btnHome = (RepeatButton) findViewById(R.id.btn_home);
		btnMenu = (ImageButton) findViewById(R.id.btn_menu);
		btnSreenShot = (RepeatButton) findViewById(R.id.btn_sreenshot);
		btnMenu.setOnClickListener(mOnClickListener);
		btnBack.setOnClickListener(mOnClickListener);
		btnSreenShot.setOnClickListener(mOnClickListener);
		btnSreenShot.setOnRepeatListener(mOnRepeatListener, LONGCLICK_PERIOD);
		btnHome.setOnClickListener(mOnClickListener);
        btnHome.setOnRepeatListener(mOnRepeatListener, LONGCLICK_PERIOD);
        btnEnterPWD = (ImageButton)findViewById(R.id.btn_enterpwd);
        //Push String Layout
        txtMsg = (PushStrEditText) findViewById(R.id.txt_msg);
        btnSend = (ImageView) findViewById(R.id.btn_send);
        btnEnterPWD.setOnClickListener(mOnClickListener);
        txtMsg.setOnEditorActionListener(mOnEditorActionListener);
        btnSend.setOnClickListener(mOnClickListener);
		// Posted rather than called directly, so the RcAction lookup and port request run after
		// onCreate returns, through handleMessage.
		mHandler.sendEmptyMessage(SET_MSGCB_HANDLE);		
	}

	private Thread mWatchThread = null;

	// Closes this screen once the connection is lost
	private void onMouseStart() {
		// One polling thread serves the screen; a later SET_MSGCB_HANDLE, as every resetParam
		// sends, keeps the one running.
		if (mWatchThread != null && mWatchThread.isAlive()) {
			return;
		}
		final Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				// Waits for the mouse connection, then closes the screen within about a second of
				// it dropping; the loop ends with the screen.
				boolean wasConnected = false;
				while (!isFinishing() && !isDestroyed()) {
					try {
						Thread.sleep(1000);
					} catch (Exception ignored) {
					}
					if (mAppDel.getConnected()) {
						wasConnected = true;
					} else if (wasConnected) {
						finish();
					}
				}
			}
		});
		// Stored so the isAlive check at the top stops a second watch thread when SET_MSGCB_HANDLE
		// is handled again.
		mWatchThread = t;
		t.start();
	}
	
	/**
	 * Always returns true, so every editor action is consumed; only the search action sends a key,
	 * and only while UpdateDeviceNotify reports a connection.
	 */
	private TextView.OnEditorActionListener mOnEditorActionListener = new TextView.OnEditorActionListener() {
		
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (UpdateDeviceNotify.getInstance().getConnState()) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					Log.d(TAG, "MouseFragment.mOnEditorActionListener.onEditorAction");
					sendMsg(Keycode.NesRcKeycode.KEYCODE_SEARCH);
				}
			}
			return true;
		}
	};
	
	/**
	 * Acts only when repeatcount is 0, so holding a button fires its long-press action once rather
	 * than on every repeat.
	 */
	private RepeatButton.OnRepeatListener mOnRepeatListener = new RepeatButton.OnRepeatListener() {
		
		@Override
		public void onRepeat(View view, long duration, int repeatcount) {
			Log.d(TAG, "MouseFragment.mOnRepeatListener.repeatcount : "+repeatcount);
			switch (view.getId()) {
			case R.id.btn_sreenshot:
				if (repeatcount == 0) {
					startActivity(new Intent(MouseFragment.this, FileManagerActivity.class));
				}
				break;
			case R.id.btn_home:
				if (repeatcount == 0) {
					sendMsg(Keycode.NesRcKeycode.KEYCODE_APP_SWITCH);
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * toggleSoftInput flips the keyboard's visibility, so each press of the enter-password button
	 * alternates it in step with mOpenSendTxt.
	 */
	private void showSoftInput()
	{
		InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Sends the key only when both the connection state and mRcAction are present, with a 40 ms
	 * vibration as feedback; otherwise it shows the disconnect dialog. Exceptions are logged and
	 * not rethrown.
	 */
	private void sendMsg(Keycode.NesRcKeycode command) {
		try {
			if (UpdateDeviceNotify.getInstance().getConnState() && mRcAction != null) {
				mRcAction.sendKeyCode(command, "@@");
				mVibrator.vibrate(40);
			} else {
				new NesTVDialog(this, null, DialogType.DisconUrl, mWidth, mHeight, null).show();
			}
		} catch (Exception e) {
			Log.d(TAG, "MouseFragment.sendMsg.Exception");
			e.printStackTrace();
		}
	}
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch(v.getId())
			{
			case R.id.btn_menu:
				sendMsg(Keycode.NesRcKeycode.KEYCODE_MENU);
				break;
			case R.id.btn_back:
				sendMsg(Keycode.NesRcKeycode.KEYCODE_BACK);
				break;
			case R.id.btn_home:
				Log.d(TAG, "MouseFragment.R.id.btn_home");
				sendMsg(Keycode.NesRcKeycode.KEYCODE_HOME);
				break;
			case R.id.btn_sreenshot:
				// The screenshot request goes through SET_SSCB_HANDLE so that the callback
				// registration and the request both happen in handleMessage.
				if (UpdateDeviceNotify.getInstance().getConnState()) {
					mHandler.sendEmptyMessage(SET_SSCB_HANDLE);
				} else {
					new NesTVDialog(MouseFragment.this, null, DialogType.DisconUrl, mWidth, mHeight, null).show();
				}
				break;	
			case R.id.btn_enterpwd:
				// Each press flips the flag and then swaps the two layouts to match it.
				mOpenSendTxt = !mOpenSendTxt;
				showSoftInput();
				if(mOpenSendTxt)
				{
					mFourBtnLayout.setVisibility(View.GONE);
					mPushStringLayout.setVisibility(View.VISIBLE);
				}else
				{
					mFourBtnLayout.setVisibility(View.VISIBLE);
					mPushStringLayout.setVisibility(View.GONE);
				}
				break;
			case R.id.btn_send:
				if (UpdateDeviceNotify.getInstance().getConnState() && mRcAction != null) {
					mRcAction.sendText(txtMsg.getText().toString());
				} else {
					new NesTVDialog(MouseFragment.this, null, DialogType.DisconUrl, mWidth, mHeight, null).show();
				}
				break;
			default:
				break;
			}
		}
	};	

	@Override
	public void send_keycode_success() {
		Log.d(TAG, "MouseFragment.send_keycode_success");	
	}

	@Override
	public void send_keycode_failed() {
		Log.d(TAG, "MouseFragment.send_keycode_failed");	
		// refreshTime starts at 0, so the first failure always broadcasts; later ones broadcast
		// only when more than 3000 ms have passed since the last broadcast, for example a failure
		// 2000 ms later is skipped and one 3500 ms later broadcasts.
		if ((System.currentTimeMillis() - refreshTime) > REFRESH_PERIOD) {
			Intent i = new Intent("sen5.net.conn.CONNECTIVITY_CHANGE");
			sendBroadcast(i);
			refreshTime = System.currentTimeMillis();
		}
		
	}
	
	/**
	 * Shows or hides both the mouse layout and the track together for the given state; any other
	 * state leaves both unchanged.
	 */
	public void setTrackVisibity(ControlActivity.TrackState state) {
		switch(state) {
		case MOUSE_STATE:
			mMouseLayout.setVisibility(View.VISIBLE);
			mMouseTrack.setVisibility(View.VISIBLE);
			break;
		case OTHER_STATE:
			mMouseLayout.setVisibility(View.GONE);
			mMouseTrack.setVisibility(View.GONE);
			break;
		}
		
	}
	
	/**
	 * onPreExecute runs on the calling thread and registers this task as the port callback before
	 * doInBackground asks RcAction for the port on a worker thread; the result arrives through the
	 * two callback methods below.
	 */
	private class GetPortTask extends AsyncTask<Void, Void, Void> implements
			RcActionCallback.GetMousePortCallback {
		@Override
		protected void onPreExecute() {
			Log.d(TAG, "MouseFragment.GetPortTask.onPreExecute");
			super.onPreExecute();
			if (mRcAction != null) {
				mRcAction.setCallback(this);
			}
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			Log.d(TAG, "MouseFragment.GetPortTask.doInBackground");
			if (mRcAction != null) {
				mRcAction.getMousePort();
			}
			return null;
		}

		@Override
		public void get_mouseport_success(int port) {
			Log.d(TAG, "MouseFragment.GetPortTask.get_mouseport_success.port: "+port);
			// The port comes from RcAction and the host from the selected device item; AppDelegate
			// opens the mouse client connection with the two.
			String serverIp = mAppDel.getDeviceItem().getHost();
			Log.d(TAG, "MouseFragment.GetPortTask.get_mouseport_success.serverIp: "+serverIp);
			mAppDel.createClientThread(serverIp, port);
		}

		@Override
		public void get_mouseport_failed() {
			Log.d(TAG, "MouseFragment.GetPortTask.failed");
			// Retries go through the handler so that each new task is created and executed from
			// handleMessage.
			mHandler.sendEmptyMessage(GET_PORT_HANDLE);
		}
	}

	@Override
	public void resetParam() {
		Log.d(TAG, "MouseFragment.resetParam");
		mHandler.sendEmptyMessage(SET_MSGCB_HANDLE);
	}

	@Override
	public void send_text_success() {
		
	}

	@Override
	public void send_text_failed() {
		// Shares refreshTime with send_keycode_failed, so key and text failures together allow at
		// most one broadcast per period.
		if ((System.currentTimeMillis() - refreshTime) > REFRESH_PERIOD) {
			Intent i = new Intent("sen5.net.conn.CONNECTIVITY_CHANGE");
			sendBroadcast(i);
			refreshTime = System.currentTimeMillis();
		}
	}

	/**
	 * Runs on the looper of mHandler, which was created in initialComponent; it returns true for
	 * every message, including unknown codes.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		Log.d(TAG, "MouseFragment.msg.what: " + msg.what);
		switch (msg.what) {
		case SET_MSGCB_HANDLE:
			// RcAction is fetched again each time because resetParam can arrive after AppDelegate
			// has replaced it.
			mRcAction = mAppDel.getRcAction();
			if (mRcAction != null) {
				getPortTask = new GetPortTask();
				getPortTask.execute();
				onMouseStart();
				// The casts select the setCallback overload for each callback interface this
				// activity implements.
				mRcAction.setCallback((RcActionCallback.SendKeycodeCallback) this);
				mRcAction.setCallback((RcActionCallback.SendTextCallback) this);
			}
			break;

		case GET_PORT_HANDLE:
			// Retry fetching the mouse port a limited number of times
			GET_NUM++;
			// The first failure makes GET_NUM 1 and retries, the second makes it 2 and retries,
			// and the third makes it 3 and stops, giving at most three lookups in all.
			if (GET_NUM < 3){
				getPortTask = new GetPortTask();
				getPortTask.execute();
			}
			break;
		case SET_SSCB_HANDLE:
			if (mRcAction != null) {
				// The screenshot callback is registered before the request so that the result
				// reaches screenshot_success or screenshot_failed.
				mRcAction.setCallback((RcActionCallback.ScreenShotCallback) this);
				mAppDel.getRcAction().getScreenShot();
			}
			break;
		case SS_SUCCESS_HANDLE:
			Toast.makeText(this, R.string.screenshot_success, Toast.LENGTH_SHORT).show();
			break;
		case SS_FAILURE_HANDLE:
			Toast.makeText(this, R.string.screenshot_failure, Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public void screenshot_success(byte[] data) {
		// The save result picks which message is posted; the toast itself is shown from
		// handleMessage.
		boolean ifsave = ScreenShot.save(data);	
		if (ifsave) {
			mHandler.sendEmptyMessage(SS_SUCCESS_HANDLE);	
		} else {
			mHandler.sendEmptyMessage(SS_FAILURE_HANDLE);
		}		
	}

	@Override
	public void screenshot_failed() {
		// Any screenshot failure from RcAction shows the same failure toast as a failed save.
		mHandler.sendEmptyMessage(SS_FAILURE_HANDLE);
	}
	
}
