/*
 * Draws progress as a light grey ring with a coloured arc and a centred percentage over it. The
 * setters change the values inside the object's lock and call postInvalidate, which may be called
 * from any thread, so onDraw later repaints with the new values.
 */
package com.drabenex.android.privatecloud.tool;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top as the progress grows, with the percentage inside.
 */
public class RoundProgressBar extends View {
	private int max = 100;
	private int progress = 0;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RoundProgressBar(Context context) {
		super(context);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public synchronized int getMax() {
		return max;
	}

	public synchronized void setMax(int max) {
		this.max = max;
		postInvalidate();
	}

	public synchronized int getProgress() {
		return progress;
	}

	public synchronized void setProgress(int progress) {
		// Capped at the max in effect at the time of the call. A later smaller setMax does not
		// lower it again.
		this.progress = Math.min(progress, max);
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The stroke is a tenth of the width and the oval is inset by half a stroke, so the ring's
		// outer edge meets the view's bounds. For example, a width of 200 gives a stroke of 20 and
		// an oval from 10 to 190.
		float stroke = getWidth() / 10f;
		RectF oval = new RectF(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setColor(Color.LTGRAY);
		canvas.drawOval(oval, paint);
		paint.setColor(Color.rgb(0x21, 0x96, 0xF3));
		// The sweep is progress as a share of 360 degrees, starting at -90, the top. For example,
		// 25 of 100 gives a 90-degree arc. A max of 0 or less draws no arc and so never divides by
		// zero.
		canvas.drawArc(oval, -90, max > 0 ? 360f * progress / max : 0, false, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(0);
		paint.setColor(Color.DKGRAY);
		paint.setTextSize(getHeight() / 4f);
		paint.setTextAlign(Paint.Align.CENTER);
		// The percentage is an integer and is truncated, so 1 of 3 shows 33%. The baseline is
		// moved down by a third of the text size so the digits sit near the vertical centre.
		canvas.drawText((max > 0 ? 100 * progress / max : 0) + "%", getWidth() / 2f, getHeight() / 2f + paint.getTextSize() / 3, paint);
	}
}
