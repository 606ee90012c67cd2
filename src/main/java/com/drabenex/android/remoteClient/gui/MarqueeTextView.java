package com.drabenex.android.remoteClient.gui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A one-line text in the bundled font that scrolls (ellipsize="marquee") without needing focus.
 */
public class MarqueeTextView extends SegoTextView {

	public MarqueeTextView(Context context) {
		super(context);
	}

	public MarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean isFocused() {
		// Reports focus always, since a marquee runs only while its TextView is focused.
		return true;
	}
}
