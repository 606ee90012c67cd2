package com.drabenex.android.remoteClient.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;

/**
 * An image button that, held down for interval ms, calls the repeat listener and then again every
 * interval while held, counting from 0. A press that repeated is not also a click.
 */
public class RepeatButton extends ImageButton {

	public interface OnRepeatListener {
		void onRepeat(android.view.View v, long duration, int repeatcount);
	}

	private OnRepeatListener mListener;
	/**
	 * 500 ms until setOnRepeatListener sets another interval.
	 */
	private long mInterval = 500;
	private long mStartTime;
	private int mRepeatCount;

	private final Runnable mRepeater = new Runnable() {
		public void run() {
			// At 500 ms the calls come at 500, 1000, 1500 ms after touch down, with counts 0, 1,
			// 2.
			mListener.onRepeat(RepeatButton.this, System.currentTimeMillis() - mStartTime, mRepeatCount++);
			postDelayed(this, mInterval);
		}
	};

	public RepeatButton(Context context) {
		super(context);
	}

	public RepeatButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRepeatListener(OnRepeatListener l, long interval) {
		mListener = l;
		mInterval = interval;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mStartTime = System.currentTimeMillis();
			mRepeatCount = 0;
			if (mListener != null) {
				// With no listener the button acts as a plain ImageButton.
				postDelayed(mRepeater, mInterval);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			removeCallbacks(mRepeater);
			if (mRepeatCount > 0) {
				setPressed(false);
				cancelLongPress();
				// Turned into a cancel so the base class fires no click after a repeat.
				event.setAction(MotionEvent.ACTION_CANCEL);
			}
			break;
		}
		return super.onTouchEvent(event);
	}
}
