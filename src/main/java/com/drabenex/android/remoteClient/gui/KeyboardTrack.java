/*
 * Turns taps and flings on a touch surface into D-pad key codes sent through the delegate's
 * RcAction, and draws a marker on a SurfaceView as feedback. The gesture listener sets flags and
 * coordinates on the view, then starts a short-lived thread whose run() draws once from those
 * flags and posts the frame. Key sends report back to the same listener, which broadcasts a
 * connectivity-change intent when a send fails. A long press hands control to DragTrack instead of
 * sending a key.
 */
package com.drabenex.android.remoteClient.gui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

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

public class KeyboardTrack extends SurfaceView implements SurfaceHolder.Callback, View.OnTouchListener, Runnable
{
	private final static String TAG = "KeyboardTrack";
	private final static int ACTION_UP = 0;
	private final static int ACTION_DOWN = 1;
	private final static int ACTION_LEFT = 2;
	private final static int ACTION_RIGHT = 3;
	private final static int ACTION_OK = 4;
	/**
	 * Swipe distance thresholds in pixels: a fling must move more than 100 px along an axis to
	 * count as a direction.
	 */
	private final static int OFF_SET_MAX = 100;
	private final static int OFF_SET_MIN = -100;
	/**
	 * Number of drawDirectTrack passes per fling, with count 0 to 4.
	 */
	private final static int COUNT_DERECTION = 5;
	private final static long REFRESH_PERIOD = 3000;

	private Activity mActivity = null;
	private Vibrator mVibrator = null;
	private AppDelegate mAppDel = null;
	private RcAction mRcAction = null;

	private SurfaceHolder mHolder = null;
	private int mSVWidth = 0;
	private int mSVHeight = 0;
	private Canvas mCanvas = null;
	private boolean mIntial = false;
	private boolean mDrawTrack = false;
	private boolean mDrawFocus = false;

	private GestureDetector mGestureDetector = null;
	/**
	 * Last classified gesture, one of the ACTION_ constants, or -1 when a fling stayed inside the
	 * thresholds.
	 */
	private int mGestureAction = -1;
	private Bitmap mBmpBg = null;
	private Bitmap mBmpFocus = null;
	private Bitmap mBmpUp = null;
	private Bitmap mBmpDown = null;
	private Bitmap mBmpLeft = null;
	private Bitmap mBmpRight = null;

	private float mDrawOffX = 50;
	private float mDrawOffY = 50;
	private float mDirectionX = -1;
	private float mDirectionY = -1;
	private float mFocusX = 0;
	private float mFocusY = 0;
	
	/**
	 * Time of the last connectivity broadcast; starting at 0 means the first failed send always
	 * broadcasts.
	 */
	private long refreshTime = 0;

	public interface OnLongPressListener
	{
		abstract public void onLongPress(MotionEvent e);
	}

	private OnLongPressListener mListener = null;
	private DrawTrackListener mTrackListener = null;

	/**
	 * Gesture listener that also takes send results and device-update calls, so one object is both
	 * the detector's listener and the RcAction callback.
	 */
	private class DrawTrackListener extends GestureDetector.SimpleOnGestureListener implements RcActionCallback.SendKeycodeCallback, UpdateDeviceNotify.UpdateDeviceCallback
	{
		
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e)
		{
			Log.d(TAG, TAG + ".DrawTrackListener.onSingleTapConfirmed");
			// The focus flag and point are set before startThread so the draw thread finds them
			// when it runs.
			mDrawFocus = true;
			mFocusX = e.getX();
			mFocusY = e.getY();
			startThread();
			mGestureAction = ACTION_OK;
			sendMsg(Keycode.NesRcKeycode.KEYCODE_DPAD_CENTER);
			return super.onSingleTapConfirmed(e);
		}

		@Override
		public void onLongPress(MotionEvent e)
		{
			super.onLongPress(e);
			// Replaces any listener given through registerLongPressListener with the DragTrack
			// singleton; when that is null the long press does nothing.
			mListener = DragTrack.getInstance();
			
			Log.d(TAG, TAG + ".DrawTrackListener.onLongPress.mListener: " + String.valueOf(mListener));
			if (null != mListener)
			{
				// Switches the UI to the drag state before forwarding the press, so DragTrack gets
				// the event once it is shown.
				KeyFragment.getInstance().setTrackVisibity(ControlActivity.TrackState.DRAG_STATE);
				mListener.onLongPress(e);
			}
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
		{
			Log.d(TAG, TAG + ".onFling.mGestureAction : " + mGestureAction);
			mDrawTrack = true;
			// The track is drawn even for -1; drawDirectTrack then paints only the background and
			// no key is sent.
			mGestureAction = countOffSet(e1, e2);
			startThread();
			
			if(mGestureAction == ACTION_RIGHT)
			{
				sendMsg(Keycode.NesRcKeycode.KEYCODE_DPAD_RIGHT);
			}
			else if(mGestureAction == ACTION_LEFT)
			{
				sendMsg(Keycode.NesRcKeycode.KEYCODE_DPAD_LEFT);
			}
			else if(mGestureAction == ACTION_DOWN)
			{
				sendMsg(Keycode.NesRcKeycode.KEYCODE_DPAD_DOWN);
			}
			else if(mGestureAction == ACTION_UP)
			{
				sendMsg(Keycode.NesRcKeycode.KEYCODE_DPAD_UP);
			}
			return super.onFling(e1, e2, velocityX, velocityY);
		}

		/**
		 * Horizontal movement is checked first, so dx=120, dy=200 gives RIGHT; dx=80, dy=-120
		 * gives UP; dx=50, dy=50 gives -1.
		 */
		private int countOffSet(MotionEvent e1, MotionEvent e2)
		{
			int action = -1;
			if (e2.getX() - e1.getX() > OFF_SET_MAX)
			{
				action = ACTION_RIGHT;
			}
			else if (e2.getX() - e1.getX() < OFF_SET_MIN)
			{
				action = ACTION_LEFT;
			}
			else if (e2.getY() - e1.getY() > OFF_SET_MAX)
			{
				action = ACTION_DOWN;
			}
			else if (e2.getY() - e1.getY() < OFF_SET_MIN)
			{
				action = ACTION_UP;
			}
			return action;
		}

		@Override
		public void send_keycode_success()
		{
			Log.d(TAG, TAG + ".send_keycode_success");
		}

		@Override
		public void send_keycode_failed()
		{
			// The broadcast goes through the hosting activity.
			Log.d(TAG, TAG + ".send_keycode_failed");
			//最多每3秒发送一次连接变化广播
			if (System.currentTimeMillis() - refreshTime > REFRESH_PERIOD) {
			    Intent i = new Intent("sen5.net.conn.CONNECTIVITY_CHANGE");
			    mActivity.sendBroadcast(i);
			    refreshTime = System.currentTimeMillis();
			}

		}

		@Override
		public void resetParam()
		{
			Log.d(TAG, TAG + ".resetParam");
			// Picks up the delegate's current RcAction and reattaches this listener so send
			// results keep arriving after the device changes.
			mRcAction = mAppDel.getRcAction();
			if(mRcAction != null) mRcAction.setCallback(this);
		}

	}

	public KeyboardTrack(Context context, AttributeSet attrs)
	{
		super(context, attrs, 0);
		
		// The context must be an Activity; any other context makes this cast throw.
		this.mActivity = (Activity) context;
		mAppDel = (AppDelegate) mActivity.getApplicationContext();
		mVibrator = (Vibrator) mActivity.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
		mRcAction = mAppDel.getRcAction();

		// Screen size in pixels, used only to size the disconnect dialog.
		mSVWidth = getResources().getDisplayMetrics().widthPixels;
		mSVHeight = getResources().getDisplayMetrics().heightPixels;

		mHolder = getHolder();
		mHolder.addCallback(this);

		// The listener is kept in mTrackListener so sendMsg can register it as the send callback.
		mGestureDetector = new GestureDetector(context, mTrackListener = new DrawTrackListener());

		mBmpBg = BitmapOptimiz.getBitmap(mActivity, R.drawable.touch_bg);
		mBmpFocus = BitmapOptimiz.getBitmap(mActivity, R.drawable.touch_focus);
		mBmpUp = BitmapOptimiz.getBitmap(mActivity, R.drawable.gesture_up);
		mBmpDown = BitmapOptimiz.getBitmap(mActivity, R.drawable.gesture_down);
		mBmpLeft = BitmapOptimiz.getBitmap(mActivity, R.drawable.gesture_left);
		mBmpRight = BitmapOptimiz.getBitmap(mActivity, R.drawable.gesture_right);
		
		setZOrderOnTop(true);
		setOnTouchListener(this);
		setFocusable(true);
		setClickable(true);
		setLongClickable(true);
	}

	private void startThread()
	{
		new Thread(this).start();
	}

	private void drawBg()
	{
		// Clears to transparent, fills white, then stretches the background bitmap over the whole
		// view.
		mCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
		mCanvas.drawColor(Color.WHITE);
		mCanvas.drawBitmap(mBmpBg, null, new RectF(0, 0, getWidth(), getHeight()), null);
	}

	private void drawDirectTrack(int action, int count)
	{
		drawBg();
		//存储方向图标的坐标位置
		mDirectionX = getWidth() / 2 - mBmpLeft.getWidth() / 2;
		mDirectionY = getHeight() / 2 - mBmpUp.getHeight() / 2;
		//存储偏移坐标值
		mDrawOffX = mDirectionX / 5;
		mDrawOffY = mDirectionY / 5;
		
		if (action == ACTION_UP)
		{
			// The vertical arrows are centred with the up bitmap's width, the horizontal ones with
			// the left bitmap's width.
			mCanvas.drawBitmap(mBmpUp, getWidth() / 2 - mBmpUp.getWidth() / 2, mDirectionY - (mDrawOffY * count), null);
		}
		else if (action == ACTION_DOWN)
		{
			mCanvas.drawBitmap(mBmpDown, getWidth() / 2 - mBmpUp.getWidth() / 2, mDirectionY + (mDrawOffY * count), null);
		}
		else if (action == ACTION_LEFT)
		{
			mCanvas.drawBitmap(mBmpLeft, mDirectionX - (mDrawOffX * count), mDirectionY, null);
		}
		else if (action == ACTION_RIGHT)
		{
			mCanvas.drawBitmap(mBmpRight, mDirectionX + (mDrawOffX * count), mDirectionY, null);
		}
	}

	private void drawFocusTrack()
	{
		drawBg();
		// The focus image is placed 50 px left of and above the tap point.
		mCanvas.drawBitmap(mBmpFocus, mFocusX - (50), mFocusY - (50), null);
	}

	public void registerLongPressListener(OnLongPressListener listener)
	{
		mListener = listener;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		return mGestureDetector.onTouchEvent(event);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		Log.d(TAG,TAG + ".surfaceCreated");
		mIntial = true;
		startThread();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		Log.d(TAG, TAG + ".surfaceChanged");
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		Log.d(TAG, TAG + ".surfaceDestroyed");
	}

	/**
	 * Runs once per thread; each gesture starts a new thread. When lockCanvas returns null,
	 * nothing is drawn and the flags stay set for the next run.
	 */
	@Override
	public void run()
	{
		try
		{
			mCanvas = mHolder.lockCanvas();
			if (mCanvas != null)
			{
				// Flags are cleared as they are consumed, so a later thread does not repeat a
				// drawing.
				synchronized (mHolder)
				{
					try
					{
						Log.d(TAG, TAG + ".synchronized");
						if (mIntial)
						{
							//初始化屏幕背景图
							mIntial = false;
							//加载背景图片
							drawBg();
						}

						if (mDrawTrack)
						{
							//绘制方向键偏移位置轨迹提示
							mDrawTrack = false;
							// All five passes draw on the same locked canvas, and the frame is
							// posted only once, in the finally block.
							for (int drawCount = 0; drawCount < COUNT_DERECTION; drawCount++)
							{
								drawDirectTrack(mGestureAction, drawCount);
							}
						}

						if (mDrawFocus)
						{
							mDrawFocus = false;
							//绘制点击位置轨迹提示
							drawFocusTrack();
						}

					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		}
		finally
		{
			Log.d(TAG, TAG + ".finally");
			if (mCanvas != null)
			{
				mHolder.unlockCanvasAndPost(mCanvas);
			}
		}
	}

	private void sendMsg(Keycode.NesRcKeycode command)
	{
		try
		{
			Log.d(TAG, TAG + ".sendMsg: " + UpdateDeviceNotify.getInstance().getConnState());
			// The RcAction is fetched again on each send, so a device switched through the
			// delegate is used at once.
			mRcAction = mAppDel.getRcAction();
			if (UpdateDeviceNotify.getInstance().getConnState() && mRcAction != null)
			{
				// Vibrates only after a send attempt on a live connection; otherwise the
				// disconnect dialog is shown instead. The track's listener takes the send result.
				mRcAction.setCallback((RcActionCallback.SendKeycodeCallback) mTrackListener);
				mRcAction.sendKeyCode(command, "@@");
				mVibrator.vibrate(40);
			}
			else
			{
				//显示连接断开对话框
				new NesTVDialog(mActivity, null, DialogType.DisconUrl, mSVWidth, mSVHeight, null).show();
			}

		}
		catch (Exception e)
		{
			Log.d(TAG, TAG + ".sendMsg.Exception");
		}
	}
}
