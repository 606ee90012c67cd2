/*
 * A full-screen surface that turns drag gestures into remote-control keys. A long press records
 * its start point and floats a copy of the focus image in a separate window at that spot. Later
 * touch moves arrive through onTouch or onDragTouch and are compared with the last recorded point.
 * Once the finger has moved more than 120 px sideways or 30 px vertically, a home, back or volume
 * key is sent through the application's RcAction, the device vibrates, and a worker thread redraws
 * the surface. Each run() call locks the canvas once, draws whatever frames the mIntial,
 * mDrawLongTouch and mDrawUserTrack flags request, clears those flags and posts the canvas. When
 * the finger lifts, the floating image is hidden and removed, and KeyFragment switches back to its
 * key state.
 */
package com.drabenex.android.remoteClient.gui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.drabenex.android.remoteClient.activity.ControlActivity;
import com.drabenex.android.remoteClient.callback.RcActionCallback;
import com.drabenex.android.remoteClient.fragment.KeyFragment;
import com.drabenex.android.remoteClient.upnp.RcAction;
import com.drabenex.android.remoteClient.util.AppDelegate;
import com.drabenex.android.remoteClient.util.BitmapOptimiz;
import com.drabenex.android.remoteClient.util.UpdateDeviceNotify;
import com.drabenex.android.smartRC.R;
import com.drabenex.smartrc.util.DialogType;
import com.drabenex.smartrc.util.Keycode;

public class DragTrack extends SurfaceView implements SurfaceHolder.Callback,
		KeyboardTrack.OnLongPressListener, KeyFragment.OnDragTouchListener,
		View.OnTouchListener, RcActionCallback.SendKeycodeCallback,
		UpdateDeviceNotify.UpdateDeviceCallback, Runnable {
	private static final int CIRCLE_COLOR = Color.rgb(2, 193, 221);
	private static final int STROKE_WIDTH = 5; // 画笔宽度
	private static final String TAG = "DragTrack";

	/**
	 * Holds the most recently constructed view; it is set in the constructor and returned by
	 * getInstance().
	 */
	private static DragTrack mInstance = null;

	private Activity mActivity = null;
	private Vibrator mVibrator = null;
	private AppDelegate mAppDel = null;
	private RcAction mRcAction = null;

	private SurfaceHolder mHolder = null;
	private int mSVWidth = 0;
	private int mSVHeight = 0;
	private Canvas mCanvas = null;
	private Paint mPaint = new Paint();

	/**
	 * These are requests for run(): surfaceCreated asks for the background, onLongPress for the
	 * expanding circles, and startThread for a gesture frame. run() clears each flag it acts on,
	 * so a request is drawn only once.
	 */
	private boolean mIntial = false;
	private boolean mDrawLongTouch = false;
	private boolean mDrawUserTrack = false;

	private Bitmap mBmpBg = null;
	private Bitmap mBmpFocus = null;
	private Bitmap mBmpSoundMinus = null;
	private Bitmap mBmpSoundPlus = null;
	private Bitmap mBmpBack = null;
	private Bitmap mBmpHome = null;

	private static final long REFRESH_PERIOD = 3000;
	/**
	 * Holds the time of the last connectivity broadcast from send_keycode_failed, so at most one
	 * broadcast goes out per REFRESH_PERIOD (3000 ms).
	 */
	private long refreshTime = 0;

	// 拖动手势与发送电视keycode相关
	private static final int OFF_SET_LEFT_RIGHT_MAX = 120; // 偏移量最大值
	private static final int OFF_SET_LEFT_RIGHT_MIN = -120; // 偏移量最小值
	private static final int OFF_SET_UP_DOWN_MAX = 30; // 偏移量最大值
	private static final int OFF_SET_UP_DOWN_MIN = -30; // 偏移量最小值
	/**
	 * These codes are passed to startThread and drawUserTrack to choose which icon is drawn beside
	 * the ring.
	 */
	private static final int ACTION_UP = 0; // 上动作值
	private static final int ACTION_DOWN = 1; // 下动作值
	private static final int ACTION_LEFT = 2; // 左动作值
	private static final int ACTION_RIGHT = 3; // 右动作值
	private static final int CIRCLE_COUNT = 4;// 绘制圆数量
	private WindowManager windowManager = null;
	private WindowManager.LayoutParams windowParams = null;
	private ImageView mDragImageView = null;
	/**
	 * This is the reference point for gesture offsets. It is reset on a long press and after each
	 * key is sent, so every further 120 px or 30 px step sends another key.
	 */
	private int mBeforeX = -1; // 记录上一次X坐标
	private int mBeforeY = -1; // 记录上一次Y坐标
	private int mGestureAction = -1; // 记录上一个触发的手势

	public DragTrack(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		mInstance = this;

		// The context must be an Activity whose application object is an AppDelegate; otherwise
		// these casts throw ClassCastException.
		mActivity = (Activity) context;
		mAppDel = (AppDelegate) mActivity.getApplicationContext();
		mVibrator = (Vibrator) mActivity.getApplication().getSystemService(
				Context.VIBRATOR_SERVICE);
		mRcAction = mAppDel.getRcAction();

		// The display size is only used to size the disconnect dialog shown by sendMsg.
		mSVWidth = getResources().getDisplayMetrics().widthPixels;
		mSVHeight = getResources().getDisplayMetrics().heightPixels;

		mHolder = getHolder();
		mHolder.addCallback(this);

		mBmpBg = BitmapOptimiz.getBitmap(mActivity, R.drawable.touch_bg);
		mBmpFocus = BitmapOptimiz.getBitmap(mActivity, R.drawable.touch_focus);
		mBmpSoundMinus = BitmapOptimiz.getBitmap(mActivity,
				R.drawable.sound_minus);
		mBmpSoundPlus = BitmapOptimiz
				.getBitmap(mActivity, R.drawable.sound_plus);
		mBmpBack = BitmapOptimiz.getBitmap(mActivity, R.drawable.key_back);
		mBmpHome = BitmapOptimiz.getBitmap(mActivity, R.drawable.home);

		// Places the surface above its window, so the drawn frames are not hidden by other views.
		this.setZOrderOnTop(true);
		this.setOnTouchListener(this);
		this.setFocusable(true);
		this.setClickable(true);
		this.setLongClickable(true);

	}

	public static DragTrack getInstance() {
		return mInstance;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.d(TAG, "DragTrack.surfaceCreated");

		// Makes the first run() pass paint the background before any gesture frame.
		mIntial = true;
		new Thread(this).start();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Log.d(TAG, "DragTrack.surfaceChanged");
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.d(TAG, "DragTrack.surfaceDestroyed");
	}

	/**
	 * lockCanvas can return null while the surface is not ready, and then nothing is drawn. The
	 * finally block posts the canvas only if it was locked. The drawing steps are serialized on
	 * mHolder.
	 */
	public void run() {
		try {
			mCanvas = mHolder.lockCanvas();
			if (mCanvas != null) {
				synchronized (mHolder) {
					try {
						Log.d(TAG, "DragTrack.synchronized");

						if (mIntial) {
							Log.d(TAG, "DragTrack.run.mIntial: " + mIntial);

							mIntial = false;
							drawBg();
						}
						if (mDrawLongTouch) {
							mDrawLongTouch = false;
							// count runs from 0 to 4, giving circle radii of 0, 60, 120, 180 and
							// 240. Each drawLongTouchTrack call repaints the background before
							// drawing its circle.
							for (int count = 0; count <= CIRCLE_COUNT; count++) {
								drawLongTouchTrack(count);
							}
						}
						if (mDrawUserTrack) {
							mDrawUserTrack = false;

							Log.d(TAG,
									"DragTrack.run.mGestureAction: "
											+ mGestureAction);
							for (int count = 0; count <= CIRCLE_COUNT; count++) {
								drawUserTrack(mGestureAction);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} finally {
			Log.d(TAG, "DragTrack.finally");

			if (mCanvas != null) {
				mHolder.unlockCanvasAndPost(mCanvas);
			}
		}
	}

	/**
	 * Records the raw screen point as the drag origin, copies the focus bitmap and opens the
	 * floating window there. This method only sets mDrawLongTouch; the flag is picked up by the
	 * next run() pass.
	 */
	public void onLongPress(MotionEvent e) {
		Log.d(TAG, "DragTrack.onLongPress");

		mDrawLongTouch = true;

		int x = (int) e.getRawX();
		int y = (int) e.getRawY();
		mBeforeX = x;
		mBeforeY = y;

		ImageView view = new ImageView(mActivity);
		view.setImageBitmap(mBmpFocus);
		Bitmap bm;
		view.destroyDrawingCache();
		view.setDrawingCacheEnabled(true);
		bm = Bitmap.createBitmap(mBmpFocus); // 获取镜像

		startDrag(bm, x, y);
	}

	/**
	 * Events are forwarded only while a drag image exists; otherwise the event is consumed by
	 * returning true.
	 */
	public boolean onDragTouch(MotionEvent ev) {
		Log.d(TAG, "DragTrack.onDragTouch.getAction : " + ev.getAction());
		if (mDragImageView != null) {
			return onTouch(this, ev);
		} else {
			return true;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Log.d(TAG, "DragTrack.onTouch");

		// Touches do nothing until a long press has created the floating image. Returning false
		// leaves the event unconsumed.
		if (mDragImageView != null) {
			int x = (int) event.getRawX();
			int y = (int) event.getRawY();

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				Log.d(TAG, "DragTrack.onTouch.ACTION_DOWN");

				break;
			case MotionEvent.ACTION_MOVE:
				onDrag(x, y);
				break;
			case MotionEvent.ACTION_UP:
				Log.d(TAG, "DragTrack.onTouch.ACTION_UP");

				toDelete();
				stopDrag();
				KeyFragment.getInstance().setTrackVisibity(
						ControlActivity.TrackState.KEY_STATE);
				break;
			}
		}
		return false;
	}

	// 启动线程，绘制关于用户操作界面
	private void startThread(int action) {
		mDrawUserTrack = true;
		mGestureAction = action;

		new Thread(this).start();
	}

	// 绘制背景
	private void drawBg() {
		// Clearing with CLEAR first wipes the previous frame's pixels, then the view is filled
		// white and the background is stretched over it.
		mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		mCanvas.drawColor(Color.WHITE);
		mCanvas.drawBitmap(mBmpBg, null, new RectF(0, 0, getWidth(),
				getHeight()), null);
	}

	// 绘制长按焦点
	private void drawLongTouchTrack(int count) {
		drawBg();

		// The radius grows by 60 per step; for example, count 3 gives 180 px.
		int radius = count * 60;
		mPaint.setColor(CIRCLE_COLOR);
		mPaint.setStrokeWidth(STROKE_WIDTH);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setAntiAlias(true); // 设置图形抗锯齿

		mCanvas.drawBitmap(mBmpFocus, getWidth() / 2 - mBmpFocus.getWidth() / 2,
				getHeight() / 2 - mBmpFocus.getHeight() / 2, null);
		mCanvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, mPaint);
	}

	// 绘制用户操作
	private void drawUserTrack(int action) {
		drawBg();

		// The fixed 240 px ring matches the largest long-press circle. Each icon sits one third of
		// its own size outside the ring. For example, the top of the up icon is centerY − 4h/3 −
		// 240, which puts its bottom edge h/3 above the ring.
		int radius = 240;
		mPaint.setColor(CIRCLE_COLOR);
		mPaint.setStrokeWidth(STROKE_WIDTH);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setAntiAlias(true); // 设置图形抗锯齿

		mCanvas.drawBitmap(mBmpFocus, getWidth() / 2 - mBmpFocus.getWidth() / 2,
				getHeight() / 2 - mBmpFocus.getHeight() / 2, null);
		mCanvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, mPaint);

		switch (action) {
		case ACTION_UP: // 音量加：屏幕上滑
			mCanvas.drawBitmap(mBmpSoundPlus, getWidth() / 2
					- mBmpSoundPlus.getWidth() / 2, getHeight() / 2
					- mBmpSoundPlus.getHeight() * 4 / 3 - radius, null);
			break;

		case ACTION_DOWN: // 音量减：屏幕下滑
			mCanvas.drawBitmap(mBmpSoundMinus, getWidth() / 2
					- mBmpSoundMinus.getWidth() / 2, getHeight() / 2
					+ mBmpSoundMinus.getHeight() / 3 + radius, null);
			break;

		case ACTION_LEFT: // 回退键：屏幕左滑
			mCanvas.drawBitmap(mBmpBack, getWidth() / 2 - mBmpBack.getWidth()
					* 4 / 3 - radius, getHeight() / 2 - mBmpBack.getHeight()
					/ 2, null);
			break;

		case ACTION_RIGHT: // 主页键：屏幕右滑
			mCanvas.drawBitmap(mBmpHome, getWidth() / 2 + mBmpHome.getWidth()
					/ 3 + radius, getHeight() / 2 - mBmpHome.getHeight() / 2,
					null);
			break;
		}
	}

	/**
	 * 拖动控件显示
	 */
	private void startDrag(Bitmap bm, float x, float y) {
		// Any previous floating image is removed first, so at most one exists at a time.
		stopDrag();

		windowManager = (WindowManager) mActivity
				.getSystemService(Context.WINDOW_SERVICE);
		// 拖动控件参数
		windowParams = new WindowManager.LayoutParams();
		windowParams.gravity = Gravity.LEFT | Gravity.TOP; // 左上角对齐
		windowParams.x = (int) x;
		windowParams.y = (int) y;
		Log.d(TAG, "DragTrack.windowParams.x:" + windowParams.x
				+ "windowParams.y:" + windowParams.y);
		windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		// NOT_TOUCHABLE and NOT_FOCUSABLE let touches pass through to this view. LAYOUT_IN_SCREEN
		// makes x and y screen coordinates, which match the raw coordinates from getRawX/getRawY.
		windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN; // 焦点设置和控件屏幕常亮
		windowParams.format = PixelFormat.TRANSLUCENT; // 控件背景透明
		windowParams.windowAnimations = 0; // 控件弹窗动画

		ImageView iv = new ImageView(mActivity);
		iv.setImageBitmap(bm);
		windowManager.addView(iv, windowParams);
		mDragImageView = iv;
	}

	/**
	 * 拖动控件移动
	 */
	private void onDrag(int x, int y) {
		Log.d(TAG, "DragTrack.onDrag.x : " + x);

		// Horizontal offsets are tested before vertical ones. For example, from (200, 400) a move
		// to (330, 450) gives dx = 130 > 120, so only HOME is sent even though dy = 50 also
		// exceeds 30.
		if (x - mBeforeX > OFF_SET_LEFT_RIGHT_MAX) { // 屏幕右滑发送主页的Keycode
			mBeforeX = x;
			mBeforeY = y;
			sendMsg(Keycode.NesRcKeycode.KEYCODE_HOME);
			startThread(ACTION_RIGHT);
		} else if (x - mBeforeX < OFF_SET_LEFT_RIGHT_MIN) { // 屏幕左滑发送返回键的Keycode
			mBeforeX = x;
			mBeforeY = y;
			sendMsg(Keycode.NesRcKeycode.KEYCODE_BACK);
			startThread(ACTION_LEFT);
		} else if (y - mBeforeY > OFF_SET_UP_DOWN_MAX) { // 屏幕下滑发送音量减的Keycode
			mBeforeX = x;
			mBeforeY = y;
			sendMsg(Keycode.NesRcKeycode.KEYCODE_VOLUME_DOWN);
			startThread(ACTION_DOWN);
		} else if (y - mBeforeY < OFF_SET_UP_DOWN_MIN) { // 屏幕上滑发送音量加的Keycode
			mBeforeX = x;
			mBeforeY = y;
			sendMsg(Keycode.NesRcKeycode.KEYCODE_VOLUME_UP);
			startThread(ACTION_UP);
		} else if (mDragImageView != null) {
			Display display = windowManager.getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			int screenHeight = size.y;
			windowParams.alpha = (float) 0.6; // 透明度
			windowParams.x = x - mBmpFocus.getWidth() / 2;
			windowParams.y = (screenHeight / 10) + y - mBmpFocus.getHeight()
					/ 2;
			windowManager.updateViewLayout(mDragImageView, windowParams); // 刷新显示
		}
	}

	/**
	 * 拖动控件消失
	 */
	private void stopDrag() {
		// Removing the view and clearing the field makes a repeated call harmless.
		if (mDragImageView != null && windowManager != null) {
			windowManager.removeView(mDragImageView);
			mDragImageView = null;
		}
	}

	/**
	 * 隐藏拖动控件
	 */
	private void toDelete() {
		// This dereferences windowParams and mDragImageView, so it must run before stopDrag clears
		// the image. onTouch only reaches it while the image exists.
		if (this.windowParams.y > 500 || this.windowParams.y < 1000) {
			this.mDragImageView.setVisibility(ImageView.GONE);
		}
	}

	// 功能：发送keycode
	private void sendMsg(Keycode.NesRcKeycode command) {
		try {
			Log.d(TAG, "DragTrack.sendMsg: "
					+ UpdateDeviceNotify.getInstance().getConnState());
			// RcAction is fetched again on every send, since the delegate may hold a different
			// instance than the one cached at construction. If the connection is up and an action
			// exists, the key is sent with "@@" and a 40 ms vibration; otherwise the disconnect
			// dialog is shown. Any exception is logged and swallowed.
			mRcAction = mAppDel.getRcAction();

			// 判断是否连接可用以及连接地址是否为null.
			if (UpdateDeviceNotify.getInstance().getConnState()
					&& mRcAction != null) {
				mRcAction.sendKeyCode(command, "@@");
				mVibrator.vibrate(40);

			} else {
				new NesTVDialog(mActivity, null, DialogType.DisconUrl,
						mSVWidth, mSVHeight, null).show();
			}
		} catch (Exception e) {
			Log.d(TAG, "DragTrack.sendMsg.Exception");
		}
	}

	@Override
	public void send_keycode_success() {
		Log.d(TAG, "DragTrack.send_keycode_success");
	}

	public void send_keycode_failed() {
		Log.d(TAG, "DragTrack.send_keycode_failed");

		// Broadcasts the connectivity-change intent only if more than 3000 ms have passed since
		// the previous one.
		if (System.currentTimeMillis() - refreshTime > REFRESH_PERIOD) {
			Intent i = new Intent("sen5.net.conn.CONNECTIVITY_CHANGE");
			mActivity.sendBroadcast(i);
			refreshTime = System.currentTimeMillis();
		}
	}

	@Override
	public void resetParam() {
		Log.d(TAG, "DragTrack.resetParam");
		// Re-fetches the current RcAction and registers this view as its callback, so send results
		// arrive at send_keycode_success/failed.
		mRcAction = mAppDel.getRcAction();
		if (mRcAction != null) {
			mRcAction.setCallback(this);
		}
	}
}
