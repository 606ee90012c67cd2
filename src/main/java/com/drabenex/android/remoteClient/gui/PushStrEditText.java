package com.drabenex.android.remoteClient.gui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The text field whose text is sent to the box, in the bundled font.
 */
public class PushStrEditText extends SegoResetNameEditText {

	/**
	 * Adds no behaviour to SegoResetNameEditText.
	 */
	public PushStrEditText(Context context) {
		super(context);
	}

	public PushStrEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
