/*
 * Turns touchpad gestures into five-byte mouse reports sent through AppDelegate, and draws a focus
 * marker at the touch point on a SurfaceView. Scrolling sends relative moves, with two fingers
 * holding the left button down so the move drags; a single tap sends left-down followed 50 ms
 * later by left-up. A double tap sends the BACK key through RcAction instead of a button report. A
 * draw thread started on touch loops while mIsRun is set, and gestures that end the touch clear
 * that flag.
 */
package com.drabenex.android.remoteClient.gui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.drabenex.android.remoteClient.upnp.RcAction;
import com.drabenex.android.remoteClient.util.AppDelegate;
import com.drabenex.android.remoteClient.util.BitmapOptimiz;
import com.drabenex.android.remoteClient.util.UpdateDeviceNotify;
import com.drabenex.android.smartRC.R;
import com.drabenex.smartrc.util.Keycode;

public class MouseTrack extends SurfaceView implements SurfaceHolder.Callback, View.OnTouchListener, Runnable
{
	private final static String TAG = "MouseTrack";
	private final static int DELAY_TIME = 50;
	/**
	 * Report layout: byte 0 is FIRST_BYTE and byte 4 is FIFTH_BYTE; byte 1 selects a move
	 * (MOVE_SECOND_BYTE) or a button report (POINTER_SECOND_BYTE).
	 */
	private final static byte FIRST_BYTE = (byte) 0x80;
	private final static byte MOVE_SECOND_BYTE = 0x01;
	private final static byte FIFTH_BYTE = 0x00;
	private final static byte POINTER_UP_FOURTH_BYTE = 0x00;
	private final static byte POINTER_DOWN_FOURTH_BYTE = 0x01;
	private final static byte POINTER_SECOND_BYTE = 0x03;
	private final static byte POINTER_LEFT_THIRD_BYTE = 0x01;
	private final static byte POINTER_RIGHT_THIRD_BYTE = 0x02;
	/**
	 * Move offsets are clamped to these bounds so they fit in a signed byte.
	 */
	private final static byte OFF_SET_MAX = 127;
	private final static byte OFF_SET_MIN = -127;
	/**
	 * Indices into the report, ONE being index 0 through FIVE being index 4.
	 */
	private final static int ONE = 0;
	private final static int TWO = 1;
	private final static int THREE = 2;
	private final static int FOUR = 3;
	private final static int FIVE = 4;
	private final static int COUNT_BYTE = 5;
	private final static int POINTER_ONE = 1;
	private final static int POINTER_TWO = 2;
	private final static int POINTER_THREE = 3;

	private Activity mActivity = null;
	private SurfaceHolder mHolder = null;
	private Canvas mCanvas = null;

	private boolean mIntial = false;
	/**
	 * Set by touch gestures on the UI thread and read by the draw loop, hence volatile.
	 */
	private volatile boolean mIsRun = false;
	private Thread mThread = null;

	private GestureDetector mGestureDetector = null;
	private Bitmap mFocus = null;
	private Bitmap mBg = null;

	private float trackX = 0;
	private float trackY = 0;

	private class DrawTrackListener extends GestureDetector.SimpleOnGestureListener implements Handler.Callback
	{
		private Handler handler = null;
		private byte[] mouseByte = null;
		private int pointerCount = 0;
		/**
		 * Baseline for the next move offset; it is set on down and advanced after each move.
		 */
		private int beforeX = 0;
		private int beforeY = 0;
		private int afterX = 0;
		private int afterY = 0;
		private int offX = 0;
		private int offY = 0;

		public DrawTrackListener()
		{
			// One shared buffer is refilled for every report; AppDelegate queues a copy of it.
			mouseByte = new byte[5];
			// The handler runs on the thread that built this listener and only schedules the
			// delayed button-up.
			handler = new Handler(this);
			mouseByte[ONE] = FIRST_BYTE;
			mouseByte[FIVE] = FIFTH_BYTE;
		}

		@Override
		public boolean onDown(MotionEvent e)
		{
			Log.d(TAG, TAG + ".DrawTrackListener.onDown");

			// When not connected, no drawing starts and the baseline keeps its previous value.
			if (UpdateDeviceNotify.getInstance().getConnState())
			{
				startThread();
				beforeX = (int) e.getX();
				beforeY = (int) e.getY();
			}

			return super.onDown(e);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
		{
			Log.d(TAG, TAG + ".DrawTrackListener.onFling");
			stopThread();
			actionUp();
			return super.onFling(e1, e2, velocityX, velocityY);
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e)
		{
			Log.d(TAG, TAG + ".DrawTrackListener.onSingleTapConfirmed");
			trackX = e.getX();
			trackY = e.getY();
			stopThread();
			// Left-down now, and handleMessage sends left-up after DELAY_TIME, so a tap becomes a
			// click.
			actionLeftDown();
			handler.sendEmptyMessageDelayed(0, DELAY_TIME);
			return super.onSingleTapConfirmed(e);
		}

		@Override
		public boolean onDoubleTap(MotionEvent e)
		{
			Log.d(TAG, TAG + ".DrawTrackListener.onDoubleTap");
			trackX = e.getX();
			trackY = e.getY();
			stopThread();
			// Sends BACK rather than a button report, yet the delayed message still sends a
			// left-up.
			actionRightDown();
			handler.sendEmptyMessageDelayed(0, DELAY_TIME);
			return super.onDoubleTap(e);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
		{
			Log.d(TAG, TAG + ".DrawTrackListener.onScroll");
			trackX = e2.getX();
			trackY = e2.getY();
			pointerCount = e2.getPointerCount();
			// One finger sends button-up first, ending any drag; two fingers send left-down so the
			// following move drags.
			if (pointerCount == POINTER_ONE)
			{
				Log.d(TAG, TAG + ".DrawTrackListener.POINTER_ONE");
				actionUp();

			}
			else if (pointerCount == POINTER_TWO)
			{
				Log.d(TAG, TAG + ".DrawTrackListener.POINTER_TWO");
				actionLeftDown();
			}
			countOffSet(e1, e2);
			actionMove();

			return super.onScroll(e1, e2, distanceX, distanceY);
		}

		private void countOffSet(MotionEvent e1, MotionEvent e2)
		{
			// Uses the midpoint between the gesture's first down and the current event. Example:
			// e1.x=100, e2.x=300, beforeX=100 gives afterX=200 and offX=100; a later e2.x=340
			// gives afterX=220 and offX=20.
			afterX = (int) ((e1.getX() + e2.getX()) / 2);
			afterY = (int) ((e1.getY() + e2.getY()) / 2);
			offX = afterX - beforeX;
			offY = afterY - beforeY;

			// Example: a raw offX of 200 becomes 127, and -300 becomes -127.
			if (offX > OFF_SET_MAX)
			{
				offX = OFF_SET_MAX;
			}
			else if (offX < OFF_SET_MIN)
			{
				offX = OFF_SET_MIN;
			}

			if (offY > OFF_SET_MAX)
			{
				offY = OFF_SET_MAX;
			}
			else if (offY < OFF_SET_MIN)
			{
				offY = OFF_SET_MIN;
			}
		}

		private void actionLeftDown()
		{
			mouseByte[TWO] = POINTER_SECOND_BYTE;
			mouseByte[THREE] = POINTER_LEFT_THIRD_BYTE;
			mouseByte[FOUR] = POINTER_DOWN_FOURTH_BYTE;
			sendToAppDel(mouseByte);
		}

		private void actionRightDown()
		{
			// When the delegate has no RcAction, the double tap sends nothing.
			RcAction rcAction = ((AppDelegate) mActivity.getApplicationContext()).getRcAction();
			if (rcAction != null) {
					rcAction.sendKeyCode(Keycode.NesRcKeycode.KEYCODE_BACK, "@@");
			}
		}
		
		private void actionMove()
		{
			mouseByte[TWO] = MOVE_SECOND_BYTE;
			mouseByte[THREE] = (byte) offX;
			mouseByte[FOUR] = (byte) offY;
			sendToAppDel(mouseByte);
			// The baseline advances only after sending, so each report carries the movement since
			// the previous one.
			beforeX = afterX;
			beforeY = afterY;
		}

		private void actionUp()
		{
			mouseByte[TWO] = POINTER_SECOND_BYTE;
			mouseByte[THREE] = POINTER_LEFT_THIRD_BYTE;
			mouseByte[FOUR] = POINTER_UP_FOURTH_BYTE;
			sendToAppDel(mouseByte);
		}

		private void sendToAppDel(byte[] b)
		{
			AppDelegate appDel = ((AppDelegate) mActivity.getApplicationContext());

			// When the delegate is not connected, the report is dropped.
			if (appDel.getConnected())
			{
				appDel.sendMessage(b);
			}
		}

		@Override
		public boolean handleMessage(Message msg)
		{
			actionUp();
			// Returning false lets the Handler's own handleMessage run too.
			return false;
		}
	}

	public MouseTrack(Context context, AttributeSet attrs)
	{
		super(context, attrs, 0);
		this.mActivity = (Activity) context;

		mHolder = getHolder();
		mHolder.addCallback(this);
		mGestureDetector = new GestureDetector(context, new DrawTrackListener());
		mFocus = BitmapOptimiz.getBitmap(mActivity, R.drawable.touch_focus);
		mBg = BitmapOptimiz.getBitmap(mActivity, R.drawable.touch_bg);

		setZOrderOnTop(true);
		setOnTouchListener(this);
		setFocusable(true);
		setClickable(true);
		setLongClickable(true);
	}

	private void drawTrack()
	{
		mCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
		mCanvas.drawColor(Color.WHITE);
		mCanvas.drawBitmap(mBg, null, new RectF(0, 0, getWidth(), getHeight()), null);
		mCanvas.drawBitmap(mFocus, trackX - 50, trackY - 50, null);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		return mGestureDetector.onTouchEvent(event);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		Log.d(TAG, TAG + ".surfaceCreated");
		mIntial = true;
		// mIntial makes run() draw at least one frame even before any touch.
		startThread();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		Log.d(TAG, TAG + ".surfaceChanged");
		stopThread();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		Log.d(TAG, TAG + ".surfaceDestroyed");
		stopThread();
	}

	private void startThread()
	{
		// The draw loop repeats while this is set, redrawing the focus image at the latest touch
		// point about as fast as the canvas can be locked.
		// One draw thread at a time: a touch while it runs keeps it going.
		mIsRun = true;
		if (mThread == null || !mThread.isAlive()) {
			mThread = new Thread(this);
			mThread.start();
		}
	}

	private void stopThread()
	{
		// Only clears the flag; the loop leaves after its current frame, and the thread is not
		// joined.
		mIsRun = false;
	}

	@Override
	public void run()
	{
		// mIntial stays set when lockCanvas returns null, so the first frame is retried until a
		// canvas is available.
		while (mIntial || mIsRun)
		{
			Log.d(TAG, TAG + ".mIsRun : " + mIsRun);
			try
			{
				mCanvas = mHolder.lockCanvas();
				if (mCanvas != null)
				{
					synchronized (mHolder)
					{
						try
						{
							Log.d(TAG, TAG + ".synchronized");
							mIntial = false;
							drawTrack();
						}
						catch(Exception e)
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
					// Posting in finally releases the canvas even when drawing threw.
					mHolder.unlockCanvasAndPost(mCanvas);
				}
			}
		}
	}
}
