/*
 * Implements a remote-control key screen as an Activity, not a fragment. Menu, back and home
 * buttons send keycodes through the RcAction held by the application's AppDelegate, with a short
 * vibration as feedback. When there is no connection or no RcAction, a disconnect dialog is shown
 * instead. A long press on home sends an app-switch key, and a long press on screenshot opens the
 * file manager. The Handler is the hub: its messages fetch the RcAction and register this activity
 * as its callback, request a screenshot, and show toasts for screenshot results reported through
 * the callback methods. Touches are diverted to the drag track while it is visible.
 */
package com.drabenex.android.remoteClient.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.drabenex.android.remoteClient.activity.ControlActivity;
import com.drabenex.android.remoteClient.activity.FileManagerActivity;
import com.drabenex.android.remoteClient.callback.RcActionCallback;
import com.drabenex.android.remoteClient.gui.DragTrack;
import com.drabenex.android.remoteClient.gui.KeyboardTrack;
import com.drabenex.android.remoteClient.gui.NesTVDialog;
import com.drabenex.android.remoteClient.gui.RepeatButton;
import com.drabenex.android.remoteClient.upnp.RcAction;
import com.drabenex.android.remoteClient.util.AppDelegate;
import com.drabenex.android.remoteClient.util.ScreenShot;
import com.drabenex.android.remoteClient.util.UpdateDeviceNotify;
import com.drabenex.android.smartRC.R;
import com.drabenex.smartrc.util.DialogType;
import com.drabenex.smartrc.util.Keycode;

/**
 * Registers itself with UpdateDeviceNotify for device changes and with RcAction for keycode and
 * screenshot results, and exposes the living instance through a static field.
 */
public class KeyFragment extends Activity implements RcActionCallback.SendKeycodeCallback,
        UpdateDeviceNotify.UpdateDeviceCallback, RcActionCallback.ScreenShotCallback, Handler.Callback {
    private final static String TAG = "KeyFragment";
    /**
     * The four codes below are the message types dispatched in handleMessage.
     */
    private final static int SET_MSGCB_HANDLE = 0;
    private final static int SET_SSCB_HANDLE = 1;
    private final static int SS_SUCCESS_HANDLE = 2;
    private final static int SS_FAILURE_HANDLE = 3;

    /**
     * Hold time in milliseconds passed to each RepeatButton before onRepeat starts firing.
     */
    private final static int LONGCLICK_PERIOD = 2000;
    private static KeyFragment mInstance = null;
    private Vibrator mVibrator = null;
    private AppDelegate mAppDel = null;
    private RcAction mRcAction = null;

    private int mWidth = 0;
    private int mHeight = 0;
    /**
     * Time of the last connectivity broadcast sent from send_keycode_failed, used to space them at
     * least REFRESH_PERIOD apart.
     */
    private long refreshTime = 0;
    private static final long REFRESH_PERIOD = 3000;

    private Handler mHandler = null;

    private ImageButton btnMenu = null;
    private RepeatButton btnHome = null;
    private ImageButton btnBack = null;
    private RepeatButton btnSreenShot = null;

    /**
     * Replaced with DragTrack.getInstance() on every dispatched touch, so a listener set through
     * registerDragTouchListener lasts only until the next touch.
     */
    private OnDragTouchListener mListener = null;

    private LinearLayout mKeyboardLayout = null;
    private KeyboardTrack mKeyboardTrack = null;
    private DragTrack mDragTrack = null;

    public interface OnDragTouchListener {
        public boolean onDragTouch(MotionEvent event);
    }

    public static KeyFragment getInstance() {
        return mInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "KeyFragment.onCreate");
        setContentView(R.layout.keyboard_pager);

        initialComponent();
    }

    @Override
    protected void onDestroy() {
        // The static instance and device callback are cleared only if they still point to this
        // activity, so a newer instance that registered first keeps its registration.
        if (mInstance == this) {
            mInstance = null;
            UpdateDeviceNotify.getInstance().setKeyCallback(null);
        }
        super.onDestroy();
    }

    private void initialComponent() {
        Log.d(TAG, "KeyFragment.initialComponent");
        // The static instance is set here and cleared in onDestroy, so getInstance returns the
        // living activity.
        mInstance = this;
        mAppDel = (AppDelegate) getApplicationContext();
        mHandler = new Handler(this);
        UpdateDeviceNotify.getInstance().setKeyCallback(this);
        mVibrator = (Vibrator) getApplication().getSystemService(VIBRATOR_SERVICE);

        // The screen size is kept only to size the NesTVDialog shown on disconnect.
        mWidth = getResources().getDisplayMetrics().widthPixels;
        mHeight = getResources().getDisplayMetrics().heightPixels;

        btnBack = (ImageButton) findViewById(R.id.btn_back);
        btnHome = (RepeatButton) findViewById(R.id.btn_home);
        btnMenu = (ImageButton) findViewById(R.id.btn_menu);
        btnSreenShot = (RepeatButton) findViewById(R.id.btn_sreenshot);
        mKeyboardLayout = (LinearLayout) findViewById(R.id.keyboard_layout);
        mKeyboardTrack = (KeyboardTrack) findViewById(R.id.keyboard_track);
        mDragTrack = (DragTrack) findViewById(R.id.drag_track);

        btnMenu.setOnClickListener(mOnClickListener);
        btnBack.setOnClickListener(mOnClickListener);
        btnSreenShot.setOnClickListener(mOnClickListener);
        btnSreenShot.setOnRepeatListener(mOnRepeatListener, LONGCLICK_PERIOD);
        btnHome.setOnClickListener(mOnClickListener);
        btnHome.setOnRepeatListener(mOnRepeatListener, LONGCLICK_PERIOD);

        // The RcAction is fetched and the callback registered through a handler message, so this
        // runs after onCreate returns rather than inside it.
        mHandler.sendEmptyMessage(SET_MSGCB_HANDLE);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        mListener = DragTrack.getInstance();
        Log.d(TAG, "KeyFragment.dispatchTouchEvent.mListener: " + mListener);

        // Touches go to the drag track while it is shown
        if ((mListener == null) || (mDragTrack.getVisibility() != View.VISIBLE)) {
            return super.dispatchTouchEvent(ev);
        }

        return mListener.onDragTouch(ev);
    }

    /**
     * Switches between the key state (keyboard layout and track shown), the drag state (only the
     * drag track shown) and any other state (all three hidden).
     */
    public void setTrackVisibity(ControlActivity.TrackState state) {
        switch (state) {
        case KEY_STATE:
            mKeyboardLayout.setVisibility(View.VISIBLE);
            mKeyboardTrack.setVisibility(View.VISIBLE);
            mDragTrack.setVisibility(View.GONE);
            break;
        case DRAG_STATE:
            mKeyboardLayout.setVisibility(View.GONE);
            mKeyboardTrack.setVisibility(View.GONE);
            mDragTrack.setVisibility(View.VISIBLE);
            break;
        case OTHER_STATE:
            mKeyboardLayout.setVisibility(View.GONE);
            mKeyboardTrack.setVisibility(View.GONE);
            mDragTrack.setVisibility(View.GONE);
            break;
        default:
            break;
        }
    }

    public void registerDragTouchListener(OnDragTouchListener listener) {
        mListener = listener;
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.btn_menu:
                sendMsg(Keycode.NesRcKeycode.KEYCODE_MENU);
                break;
            case R.id.btn_back:
                sendMsg(Keycode.NesRcKeycode.KEYCODE_BACK);
                break;
            case R.id.btn_home:
                Log.d(TAG, "KeyFragment.R.id.btn_home");
                sendMsg(Keycode.NesRcKeycode.KEYCODE_HOME);
                break;
            case R.id.btn_sreenshot:
                // Click to start ScreenShot
                if (UpdateDeviceNotify.getInstance().getConnState()) {
                    mHandler.sendEmptyMessage(SET_SSCB_HANDLE);
                } else {
                    new NesTVDialog(KeyFragment.this, null, DialogType.DisconUrl, mWidth, mHeight, null).show();
                }
                break;
            default:
                break;
            }
        }
    };

    private RepeatButton.OnRepeatListener mOnRepeatListener = new RepeatButton.OnRepeatListener() {

        @Override
        public void onRepeat(View parent, long duration, int repeatcount) {
            Log.d(TAG, "KeyFragment.mOnRepeatListener.repeatcount : " + repeatcount);
            switch (parent.getId()) {
            case R.id.btn_home:
                // Only the first repeat, after the button has been held LONGCLICK_PERIOD, sends
                // the app-switch key. Later repeats during the same hold are ignored, so a long
                // hold fires once.
                if (repeatcount == 0) {
                    sendMsg(Keycode.NesRcKeycode.KEYCODE_APP_SWITCH);
                }
                break;
            case R.id.btn_sreenshot:
                if (repeatcount == 0) {
                    startActivity(new Intent(KeyFragment.this, FileManagerActivity.class));
                }
                break;
            default:
                break;
            }
        }
    };

    /**
     * Sends one keycode to the connected device. This is the only path key buttons use to reach
     * RcAction.
     */
    private void sendMsg(Keycode.NesRcKeycode keycode) {
        try {
            Log.d(TAG, "KeyFragment.sendMsg: " + UpdateDeviceNotify.getInstance().getConnState());
            // Both a live connection and an RcAction from SET_MSGCB_HANDLE are needed. If either
            // is missing, the user sees the disconnect dialog.
            if (UpdateDeviceNotify.getInstance().getConnState() && mRcAction != null) {
                mRcAction.sendKeyCode(keycode, "@@");
                // A 40 ms vibration confirms that the key was sent.
                mVibrator.vibrate(40);
            } else {
                /* Show Dialog */
                new NesTVDialog(KeyFragment.this, null, DialogType.DisconUrl, mWidth, mHeight, null).show();
            }
        } catch (Exception e) {
            // Any exception raised while sending, vibrating or showing the dialog is logged and
            // swallowed, so a failed key press never ends the activity.
            Log.d(TAG, "KeyFragment.sendMsg.Exception");
        }
    }

    @Override
    public void send_keycode_success() {
        Log.d(TAG, "KeyFragment.send_keycode_success");
    }

    @Override
    public void send_keycode_failed() {
        Log.d(TAG, "KeyFragment.send_keycode_failed");
        // Example: with refreshTime at 5000 and a failure at 10000, the gap of 5000 exceeds 3000,
        // so the broadcast is sent and refreshTime becomes 10000. A second failure at 12000 (gap
        // 2000) sends nothing. Because refreshTime starts at 0, the first failure always
        // broadcasts.
        if (System.currentTimeMillis() - refreshTime > REFRESH_PERIOD) {
            Intent i = new Intent("sen5.net.conn.CONNECTIVITY_CHANGE");
            sendBroadcast(i);
            refreshTime = System.currentTimeMillis();
        }
    }

    @Override
    public void resetParam() {
        Log.d(TAG, "KeyFragment.resetParam");
        mHandler.sendEmptyMessage(SET_MSGCB_HANDLE);
    }

    @Override
    public void screenshot_success(byte[] data) {
        // The toast reports whether ScreenShot.save succeeded, not only whether data arrived. Both
        // outcomes are posted to mHandler so the toast is shown from handleMessage.
        boolean ifsave = ScreenShot.save(data);
        if (ifsave) {
            mHandler.sendEmptyMessage(SS_SUCCESS_HANDLE);
        } else {
            mHandler.sendEmptyMessage(SS_FAILURE_HANDLE);
        }
    }

    @Override
    public void screenshot_failed() {
        mHandler.sendEmptyMessage(SS_FAILURE_HANDLE);
    }

    @Override
    public boolean handleMessage(Message msg) {
        Log.d(TAG, "KeyFragment.msg.what: " + msg.what);
        switch (msg.what) {
        case SET_MSGCB_HANDLE:
            // Takes whatever RcAction AppDelegate holds now. If it is null, mRcAction stays null,
            // and sendMsg then shows the disconnect dialog.
            mRcAction = mAppDel.getRcAction();
            if (mRcAction != null) {
                // The cast chooses which callback type is registered. SET_SSCB_HANDLE registers
                // the screenshot type instead before requesting a capture.
                mRcAction.setCallback((RcActionCallback.SendKeycodeCallback) this);
            }
            break;
        case SET_SSCB_HANDLE:
            // With no RcAction yet, the screenshot request is dropped and no toast follows.
            if (mRcAction != null) {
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
        }
        // Every message is reported as handled, including codes not listed above.
        return true;
    }
}
