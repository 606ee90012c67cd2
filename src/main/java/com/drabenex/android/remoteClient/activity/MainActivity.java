/*
 * Main remote-control screen: it finds devices on the network, connects to one, and forwards key
 * presses to it. Device discovery arrives through deviceAdded and deviceRemoved, which fill the
 * box list in the sliding drawer. A connect request is scheduled two seconds after the first new
 * device arrives. reConnDeivce then picks the device whose friendly name was saved in shared
 * preferences, or the first device on a first-ever connect. It builds an RcAction for that device
 * and caches it in AppDelegate. Callbacks from the receiver, the discovery service and the
 * password check only post message codes to mHandler. handleMessage then updates the views on the
 * main thread.
 */
package com.drabenex.android.remoteClient.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.drabenex.android.listviewanimations.swinginadapters.prepared.AlphaInAnimationAdapter;
import com.drabenex.android.remoteClient.adapter.BoxAdapter;
import com.drabenex.android.remoteClient.adapter.MainListAdapter;
import com.drabenex.android.remoteClient.callback.RcActionCallback;
import com.drabenex.android.remoteClient.callback.RcUpnpLisenerCallback;
import com.drabenex.android.remoteClient.gui.MarqueeTextView;
import com.drabenex.android.remoteClient.gui.MultiDirectionSlidingDrawer;
import com.drabenex.android.remoteClient.gui.NesTVDialog;
import com.drabenex.android.remoteClient.receiver.IntentAction;
import com.drabenex.android.remoteClient.receiver.ReceiverListener;
import com.drabenex.android.remoteClient.receiver.Sen5Receiver;
import com.drabenex.android.remoteClient.struct.DeviceItem;
import com.drabenex.android.remoteClient.upnp.MediaService;
import com.drabenex.android.remoteClient.upnp.RcAction;
import com.drabenex.android.remoteClient.upnp.RcUpnpService;
import com.drabenex.android.remoteClient.util.AppDelegate;
import com.drabenex.android.remoteClient.util.UpdateDeviceNotify;
import com.drabenex.android.smartRC.R;
import com.drabenex.smartrc.util.DialogType;
import com.drabenex.smartrc.util.Keycode;
import com.drabenex.smartrc.util.SharedPreferencesUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengDownloadListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateConfig;

import java.util.ArrayList;

import org.jupnp.model.meta.Service;
import org.jupnp.model.types.UDAServiceType;

/**
 * Activity that acts as the discovery callback, the lock-password callback and the network-change
 * listener, and also handles its own Handler messages.
 */
public class MainActivity extends Activity implements RcUpnpLisenerCallback,
		RcActionCallback.CheckLockPWDCallback,
		ReceiverListener.OnRefreshDeviceListener, Handler.Callback {
	private static final String TAG = "MainActivity";
	/**
	 * Message codes posted to mHandler and dispatched in handleMessage; each callback maps to
	 * exactly one code.
	 */
	private static final int NONE_CONN = 1000;
	private static final int RE_CONN = 1001;
	private static final int BREAK_CONN = 1002;
	private static final int BOX_CONN = 1003;
	private static final int VERIFY_PWD_SUCCESS = 1005;
	private int mDisplayWidth = 0;
	private int mDisplayHeight = 0;
	private AppDelegate mAppDel = null;
	private Handler mHandler = null;
	private RcAction mRcAction = null;
	private Vibrator mVibrator = null;
	/**
	 * True while a BOX_CONN message is pending, so a burst of deviceAdded calls schedules a single
	 * reconnect; reConnDeivce clears it.
	 */
	private boolean mConnItself = false;
	private MarqueeTextView mBoxTxt = null;
	private ImageView mIvOpenListTag = null;
	/**
	 * Mirrors whether the device drawer is open; flipped only in mOnClickListener, and read to
	 * pick the handle image and mask state.
	 */
	private boolean mIsOpenList = false;
	/**
	 * Time of the last Back press that showed the exit toast; starts at 0, so the first press
	 * always shows the toast.
	 */
	private long mExitTime = 0;
	private ImageView mBtnHandle = null;
	private MultiDirectionSlidingDrawer mSlideDrawer = null;
	private ImageButton mBtnReresh = null;
	private Intent mUpnpServiceIntent = null;
	private Intent mDlnaServiceIntent = null;
	private Sen5Receiver mSen5Receiver = new Sen5Receiver();
	/**
	 * Service type looked up on each selected device to build the RcAction that carries key codes.
	 */
	private UDAServiceType mUpnpServiceType = new UDAServiceType(
			"MessageInterface");
	private WifiManager mWifiManager = null;
	private WifiInfo mWifiInfo = null;
	private MarqueeTextView mWifiInfoTxt = null;
	private ListView mBoxListView = null;
	private BoxAdapter mBoxAdapter = null;
	private ListView mMainListView = null;
	private MainListAdapter mMainListAdapter = null;
	private View mMaskView = null;
	private LinearLayout mDrawerLayout = null;
	private Animation mRefreshAnim = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "MainActivity.onCreate");
		MobclickAgent.updateOnlineConfig(this);
		setContentView(R.layout.main);

		/* we can't access network in the main UI thread */
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		// Views, the Handler and the receiver must exist before any callback can post a message,
		// so setup runs here in onCreate.
		initialComponent();
		initUmengUpdate();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "MainActivity.onDestroy");
		// Undoes the setup from initialComponent: both services started in initailDevicelist are
		// stopped and the receiver is unregistered.
		if (mUpnpServiceIntent != null) {
			stopService(mUpnpServiceIntent);
		}

		if (mDlnaServiceIntent != null) {
			stopService(mDlnaServiceIntent);
		}
		unregisterReceiver(mSen5Receiver);

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isConsumed = false;

		// Delete is sent to the device only while connected; otherwise it falls through to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_DEL
				&& UpdateDeviceNotify.getInstance().getConnState()) {
			sendMsg(Keycode.NesRcKeycode.KEYCODE_DEL);
			isConsumed = true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK
				&& mSlideDrawer.isOpened()) {
			// Clicking the box label toggles the drawer, so here Back closes it instead of
			// counting toward exit.
			mBoxTxt.performClick();
			isConsumed = true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Two Back presses within 2000 ms exit. Example: a press at 10000 ms stores 10000. A
			// second press at 11500 gives a gap of 1500, so the app exits. A press at 12500
			// instead gives 2500, which shows the toast again and stores the new time.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				if (this != null && !this.isFinishing()) {
					Toast.makeText(this, getString(R.string.exit_app),
							Toast.LENGTH_SHORT).show();
				}
				mExitTime = System.currentTimeMillis();
			} else {
				finish();

				if (WelcomeActivity.mInstance != null) {
					WelcomeActivity.mInstance.finish();
				}

				System.exit(0);
			}

			isConsumed = true;
		}

		if (!isConsumed) {
			isConsumed = super.onKeyDown(keyCode, event);
		}

		return isConsumed;
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Runs on the main thread because mHandler was created there, so the view updates below
		// are allowed.
		switch (msg.what) {
		case NONE_CONN:
			// Whether the drawer is open decides the mask, the touch interception and the up or
			// down handle image; the unconnected images are used because the link is gone.
			if (mIsOpenList) {
				mMaskView.setVisibility(View.VISIBLE);
				mDrawerLayout.setOnTouchListener(mReturnTrueListener);
				mIvOpenListTag.setImageResource(R.drawable.handle_up_unconn);
			} else {
				mMaskView.setVisibility(View.GONE);
				mDrawerLayout.setOnTouchListener(mReturnFalseListener);
				mIvOpenListTag.setImageResource(R.drawable.handle_down_unconn);
			}

			mBoxTxt.setTextColor(getResources().getColor(R.color.box_unconn));

			new NesTVDialog(this, null, DialogType.DisconUrl, mDisplayWidth,
					mDisplayHeight, null).show();
			break;

		case RE_CONN:
			// A network change refreshes the Wi-Fi label and then runs the refresh button's logic,
			// which clears the list and searches again.
			resetWIFIInfo();
			mBtnReresh.performClick();
			break;

		case BREAK_CONN:
			mWifiInfoTxt.setText(getString(R.string.current_wifi)
					+ getString(R.string.disconnect));

			if (mIsOpenList) {
				mMaskView.setVisibility(View.VISIBLE);
				mDrawerLayout.setOnTouchListener(mReturnTrueListener);
				mIvOpenListTag.setImageResource(R.drawable.handle_up_unconn);
			} else {
				mMaskView.setVisibility(View.GONE);
				mDrawerLayout.setOnTouchListener(mReturnFalseListener);
				mIvOpenListTag.setImageResource(R.drawable.handle_down_unconn);
			}

			mBoxTxt.setTextColor(getResources().getColor(R.color.box_unconn));

			new NesTVDialog(this, null, DialogType.DisconUrl, mDisplayWidth,
					mDisplayHeight, null).show();
			break;

		case BOX_CONN:
			// Runs two seconds after the first device in a burst arrived (see deviceAdded), so
			// devices found meanwhile are also matched.
			reConnDeivce();
			break;

		case VERIFY_PWD_SUCCESS:
			startActivity(new Intent(this, ChanMgrActivity.class));
			break;

		default:
			break;
		}

		return false;
	}

	private void initialComponent() {
		mDisplayWidth = getResources().getDisplayMetrics().widthPixels;
		mDisplayHeight = getResources().getDisplayMetrics().heightPixels;
		mAppDel = (AppDelegate) getApplicationContext();
		// The Handler uses this activity as its callback, so every posted code ends up in
		// handleMessage.
		mHandler = new Handler(this);

		/* 初始化震动 */
		mVibrator = (Vibrator) getApplication().getSystemService(
				Context.VIBRATOR_SERVICE);

		mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// The listener is registered statically on the receiver class; onRefreshDevice and
		// onDisconnNet arrive through it.
		Sen5Receiver.setOnRefreshDeviceListener(this);
		IntentFilter connFilter = new IntentFilter(IntentAction.SYS_CONN_CHANGE);
		connFilter.addAction(IntentAction.SEN5_CONN_CHANGE);
		registerReceiver(mSen5Receiver, connFilter);

		mBoxTxt = (MarqueeTextView) findViewById(R.id.txt_box);
		mIvOpenListTag = (ImageView) findViewById(R.id.iv_openlist_tag);
		mBoxTxt.setOnClickListener(mOnClickListener);
		mIvOpenListTag.setOnClickListener(mOnClickListener);
		mBoxTxt.setText(getString(R.string.alter_connect));

		mMainListView = (ListView) findViewById(R.id.main_list);
		mMainListAdapter = new MainListAdapter(this);
		mMaskView = findViewById(R.id.mask_view);
		mDrawerLayout = (LinearLayout) findViewById(R.id.drawer_layout);

		// The main list is wrapped in a fade-in adapter; the wrapper needs the list view set
		// before it is attached.
		AlphaInAnimationAdapter animationAdapter = new AlphaInAnimationAdapter(
				mMainListAdapter);
		animationAdapter.setAbsListView(mMainListView);
		mMainListView.setAdapter(animationAdapter);

		initialRefreshAnimation();
		initailDevicelist();
		resetWIFIInfo();
	}

	private void initailDevicelist() {
		mBtnHandle = (ImageView) findViewById(R.id.handle);
		mSlideDrawer = (MultiDirectionSlidingDrawer) findViewById(R.id.slidingdrawer);
		mWifiInfoTxt = (MarqueeTextView) findViewById(R.id.txt_wifi);
		mBtnReresh = (ImageButton) findViewById(R.id.refresh_btn);
		mBoxListView = (ListView) findViewById(R.id.boxList);
		mBoxListView.setOnItemClickListener(mOnDeviceItemClickListener);
		mBoxAdapter = new BoxAdapter(this, new ArrayList<DeviceItem>());
		mBoxListView.setAdapter(mBoxAdapter);
		mUpnpServiceIntent = new Intent(this, RcUpnpService.class);
		mDlnaServiceIntent = new Intent(this, MediaService.class);

		// Both services start on a background thread after a 200 ms pause rather than directly in
		// onCreate.
		new Thread() {
			@Override
			public void run() {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				startService(mUpnpServiceIntent);
				startService(mDlnaServiceIntent);
			}
		}.start();

		// Static registration routes deviceAdded, deviceRemoved and showErrorDialog from the
		// discovery service to this activity.
		RcUpnpService.setCallback(this);
		mBtnReresh.setOnClickListener(mOnClickListener);
	}

	private void initialRefreshAnimation() {
		mRefreshAnim = AnimationUtils.loadAnimation(this, R.anim.refresh_anim);
		LinearInterpolator lin = new LinearInterpolator();
		// A linear interpolator keeps the refresh spin at constant speed instead of easing at each
		// cycle.
		mRefreshAnim.setInterpolator(lin);
	}

	private void resetWIFIInfo() {
		if (mWifiManager != null) {
			mWifiInfo = mWifiManager.getConnectionInfo();

			if (mWifiInfo != null) {
				// The label shows the SSID exactly as WifiInfo returns it; a null WifiInfo leaves
				// the previous text in place.
				mWifiInfoTxt.setText(getString(R.string.current_wifi)
						+ mWifiInfo.getSSID());
				Log.d(TAG,
						"MainActivity.resetWIFIInfo: swifiInfo: "
								+ mWifiInfo.toString());
				Log.d(TAG,
						"MainActivity.resetWIFIInfo: wifiInfo.getSSID: "
								+ mWifiInfo.getSSID());
			} else {
				Log.d(TAG, "MainActivity.resetWIFIInfo: mWifiInfo = null");
			}
		} else {
			Log.d(TAG, "MainActivity.resetWIFIInfo: mWifiManager = null");
		}
	}

	private void reConnDeivce() {
		// Cleared first so the next deviceAdded can schedule another reconnect.
		mConnItself = false;
		DeviceItem curDevice = null;
		Log.d(TAG, "MainActivity.old_friendlyName enter ");

		// Needs at least one listed device; with an empty list nothing is connected and only a log
		// line is written.
		if (mAppDel != null && mBoxAdapter.getCount() != 0) {
			String old_friendlyName = SharedPreferencesUtil
					.getCurConnectedDevice(this);
			Log.d(TAG, "MainActivity.old_friendlyName : " + old_friendlyName);

			if (old_friendlyName != null) {
				// Linear search by friendly name; the first item with an equal name wins, so
				// duplicate names resolve to the earlier entry.
				for (int i = 0; i < mBoxAdapter.getCount(); i++) {
					DeviceItem item = mBoxAdapter.getItem(i);
					String cur_friendlyName = item.getDevice().getDetails()
							.getFriendlyName().toString();
					Log.d(TAG, "MainActivity.cur_friendlyName : "
							+ cur_friendlyName);

					if (cur_friendlyName.equals(old_friendlyName)) {
						Log.d(TAG, "MainActivity.old_friendlyName.find");
						curDevice = item;
						break;
					}
				}
			}

			Log.d(TAG, "MainActivity.curDevice: " + curDevice);
			Log.d(TAG, "MainActivity.checkIsFirstConn : " + checkIsFirstConn());

			// for the first time, select the first connected device default
			if (curDevice == null && checkIsFirstConn()) {
				Log.d(TAG, "MainActivity.the first connect");
				curDevice = mBoxAdapter.getItem(0);
				saveConDevice(curDevice.getDevice().getDetails()
						.getFriendlyName());
				setFistConnToFalse();
			}

			if (curDevice != null) {
				Log.d(TAG, "MainActivity.curDevice.friendlyName: "
						+ curDevice.getDevice().getDetails().getFriendlyName());
				// The same connect steps as a manual selection: build the RcAction, cache it and
				// the device in AppDelegate, and mark the state connected so sendMsg and the
				// drawer images treat it as live.
				Service service = curDevice.getDevice().findService(
						mUpnpServiceType);
				mRcAction = new RcAction(service, RcUpnpService.getUpnpSrv());
				mAppDel.cacheRcAction(mRcAction);
				mAppDel.cacheDeviceItem(curDevice);
				UpdateDeviceNotify.getInstance().updateAlter(true);
				mBoxTxt.setTextColor(getResources()
						.getColor(R.color.box_conn));
				mBoxTxt.setText(curDevice.getDevice().getDetails()
						.getFriendlyName());

				if (mIsOpenList) {
					mMaskView.setVisibility(View.VISIBLE);
					mDrawerLayout.setOnTouchListener(mReturnTrueListener);
					mIvOpenListTag.setImageResource(R.drawable.handle_up_conn);
				} else {
					mMaskView.setVisibility(View.GONE);
					mDrawerLayout.setOnTouchListener(mReturnFalseListener);
					mIvOpenListTag.setImageResource(R.drawable.handle_down_conn);
				}

				// Highlights the chosen row and hands the action to the main list so its entries
				// can send through it.
				mBoxAdapter.setCurSelIndex(curDevice);

				/* set the dvb callback for callback the dvbAction */
				mMainListAdapter.setHasDVBCallback(mRcAction);
			}
		} else {
			Log.d(TAG, "mAppDel = null or mBoxAdapter.getCount() == 0");
		}
	}

	/**
	 * Key codes go through the RcAction cached in AppDelegate, followed by a 40 ms vibration. When
	 * not connected, NONE_CONN is posted instead, which shows the disconnect dialog. Any exception
	 * from sending is dropped.
	 */
	private void sendMsg(Keycode.NesRcKeycode command) {
		try {
			Log.d(TAG, "MainActivity.sendMsg.getDeviceConn(): "
					+ UpdateDeviceNotify.getInstance().getConnState());

			if (UpdateDeviceNotify.getInstance().getConnState()) {
				mAppDel.getRcAction().sendKeyCode(command, "@@");
				mVibrator.vibrate(40);
			} else {
				mHandler.sendEmptyMessage(NONE_CONN);
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Stores the friendly name that reConnDeivce later matches against the discovered devices.
	 */
	private void saveConDevice(String friendlyname) {
		SharedPreferencesUtil.setCurConnectedDevice(this, friendlyname);
	}

	private void setFistConnToFalse() {
		SharedPreferencesUtil.setFirstConnectFlag(this, false);
	}

	private boolean checkIsFirstConn() {
		boolean isFirstConnect = SharedPreferencesUtil.getFirstConnectFlag(this);
		Log.d(TAG, "MainActivity.checkIsFirstConn.isFirstConnect: "
				+ isFirstConnect);
		return isFirstConnect;
	}

	private void initUmengUpdate() {
		// The update check runs on any network type, not only Wi-Fi; the listener only reports the
		// download start to the user and logs the rest.
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(this);
		UpdateConfig.setDebug(true);
		UmengUpdateAgent.setDownloadListener(new UmengDownloadListener() {

			@Override
			public void OnDownloadStart() {
				Log.d(TAG, "MainActivity.OnDownloadStart enter ");
				Toast.makeText(MainActivity.this,
						R.string.download_update_file_backgroud,
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void OnDownloadUpdate(int progress) {
				Log.d(TAG, "MainActivity.OnDownloadUpdate: progress = "
						+ progress);
			}

			@Override
			public void OnDownloadEnd(int result, String file) {
				Log.d(TAG, "MainActivity.OnDownloadEnd: result = " + result
						+ ",file = " + file);
			}
		});
	}

	/**
	 * Posted instead of started directly, so ChanMgrActivity is launched from the main thread.
	 */
	@Override
	public void check_lock_pwd_success() {
		mHandler.sendEmptyMessage(VERIFY_PWD_SUCCESS);
	}

	@Override
	public void onRefreshDevice() {
		mHandler.sendEmptyMessage(RE_CONN);
	}

	@Override
	public void onDisconnNet() {
		mHandler.sendEmptyMessage(BREAK_CONN);
	}

	@Override
	public void deviceAdded(final DeviceItem di) {
		// Adapter changes happen on the UI thread because the discovery service calls back from
		// its own thread.
		runOnUiThread(new Runnable() {
			public void run() {
				Log.d(TAG, "MainActivity.deviceAdded");
				mBoxAdapter.addItem(di);
				mBoxAdapter.notifyDataSetChanged();
				Log.d(TAG, "MainActivity.deviceListAdapter.getCount: "
						+ mBoxAdapter.getCount());

				// Only the first addition since the last reconnect schedules BOX_CONN. Example:
				// three devices arriving within two seconds produce one reconnect, which sees all
				// three.
				if (!mConnItself) {
					mConnItself = true;
					mHandler.sendEmptyMessageDelayed(BOX_CONN, 2000);
				}
			}
		});

		Log.d(TAG, "MainActivity.deviceAdded.runOnUiThread.finish");
	}

	@Override
	public void deviceRemoved(final DeviceItem di) {
		runOnUiThread(new Runnable() {
			public void run() {
				Log.d(TAG, "MainActivity.deviceRemoved");

				mBoxAdapter.removeItem(di);
				mBoxAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void showErrorDialog() {
		new NesTVDialog(this, null, DialogType.DisconUrl, mDisplayWidth,
				mDisplayHeight, null).show();
	}

	/**
	 * Shared by the box label, the handle tag and the refresh button, dispatching on the view id.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.txt_box:
			case R.id.iv_openlist_tag:
				// The flag is flipped before the handle click, so the images below reflect the
				// drawer's new state.
				mIsOpenList = !mIsOpenList;
				mBtnHandle.performClick();
				int imageId;

				// Four combinations of connection state and drawer state select the handle image.
				// While the drawer is open, the mask is shown and touches on the drawer layout are
				// intercepted.
				if (UpdateDeviceNotify.getInstance().getConnState()) {
					if (mIsOpenList) {
						mMaskView.setVisibility(View.VISIBLE);
						mDrawerLayout.setOnTouchListener(mReturnTrueListener);
						imageId = R.drawable.handle_up_conn;
					} else {
						mMaskView.setVisibility(View.GONE);
						mDrawerLayout.setOnTouchListener(mReturnFalseListener);
						imageId = R.drawable.handle_down_conn;
					}
				} else {
					if (mIsOpenList) {
						mMaskView.setVisibility(View.VISIBLE);
						mDrawerLayout.setOnTouchListener(mReturnTrueListener);
						imageId = R.drawable.handle_up_unconn;
					} else {
						mMaskView.setVisibility(View.GONE);
						mDrawerLayout.setOnTouchListener(mReturnFalseListener);
						imageId = R.drawable.handle_down_unconn;
					}
				}

				mIvOpenListTag.setImageResource(imageId);
				break;

			case R.id.refresh_btn:
				mBtnReresh.startAnimation(mRefreshAnim);

				// The spin runs for a fixed 2000 ms on a background thread; clearing it must go
				// back to the UI thread.
				new Thread() {
					@Override
					public void run() {
						try {
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mBtnReresh.clearAnimation();
							}
						});
					}
				}.start();

				resetWIFIInfo();

				// The list is emptied before a new search, so devices come back through
				// deviceAdded. This is skipped when the discovery service is not yet available.
				if (RcUpnpService.getUpnpSrv() != null) {
					mBoxAdapter.clear();
					mBoxAdapter.notifyDataSetChanged();

					try {
						RcUpnpService.reSearch();
					} catch (Exception e) {
						Log.d(TAG, "MainActivity.RCUpnpService.Exception");
					}
				}
				break;

			default:
				break;
			}
		}
	};

	private AdapterView.OnItemClickListener mOnDeviceItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Log.d(TAG, "MainActivity.mOnDeviceItemClickListener");

			// Connects to the tapped device with the same steps as reConnDeivce, then closes the
			// drawer.
			DeviceItem curDevice = mBoxAdapter.getItem(position);
			Service service = curDevice.getDevice().findService(
					mUpnpServiceType);
			Log.i("newAction", "mOnDeviceItemClickListener");
			mRcAction = new RcAction(service, RcUpnpService.getUpnpSrv());
			mAppDel.cacheRcAction(mRcAction);
			mAppDel.cacheDeviceItem(curDevice);
			UpdateDeviceNotify.getInstance().updateAlter(true);
			mBoxTxt.setTextColor(getResources().getColor(R.color.box_conn));
			mBoxTxt.setText(curDevice.getDevice().getDetails().getFriendlyName());
			mBoxAdapter.setCurSelIndex(curDevice);

			/* set the dvb callback for callback the dvbAction */
			mMainListAdapter.setHasDVBCallback(mRcAction);

			// Closes the drawer through the toggle so mIsOpenList and the handle image stay in
			// step.
			mBoxTxt.performClick();
			// Saving the name and clearing the first-connect flag make later automatic reconnects
			// pick this device rather than the first one in the list.
			saveConDevice(curDevice.getDevice().getDetails().getFriendlyName());
			setFistConnToFalse();
		}
	};

	/**
	 * Installed while the drawer is open: any touch on the drawer layout is consumed and closes
	 * the list through the handle tag.
	 */
	private View.OnTouchListener mReturnTrueListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			mIvOpenListTag.performClick();
			return true;
		}
	};

	/**
	 * Installed while the drawer is closed, so touches pass through to the normal handling.
	 */
	private View.OnTouchListener mReturnFalseListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return false;
		}
	};
}
