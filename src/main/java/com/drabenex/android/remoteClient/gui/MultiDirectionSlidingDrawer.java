package com.drabenex.android.remoteClient.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.drabenex.android.smartRC.R;

/**
 * A drawer that opens downwards: a click on its handle (R.id.handle) shows or hides the rest of
 * its children. It starts closed. The handle may stay hidden, with its owner clicking it.
 */
public class MultiDirectionSlidingDrawer extends LinearLayout {
	private boolean mOpened;

	public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The layout must contain a view with id handle; without one this throws.
		findViewById(R.id.handle).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle();
			}
		});
		// Hides the content after inflation, so the drawer starts closed whatever the layout says.
		show(false);
	}

	public boolean isOpened() {
		return mOpened;
	}

	public void toggle() {
		show(!mOpened);
	}

	private void show(boolean open) {
		mOpened = open;
		for (int i = 0; i < getChildCount(); i++) {
			// The handle keeps the visibility the layout gave it.
			if (getChildAt(i).getId() != R.id.handle) {
				getChildAt(i).setVisibility(open ? VISIBLE : GONE);
			}
		}
	}
}
