/*
 * An EditText whose only change from the plain widget is the font, which it loads from the app's
 * assets. Each of the three constructors calls the same setup step.
 */
package com.drabenex.android.remoteClient.gui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

public class SegoResetNameEditText extends EditText {

	public SegoResetNameEditText(Context context) {
		super(context);
        	initEditText(context);
	}
	
	public SegoResetNameEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
        	initEditText(context);
	}
	
	public SegoResetNameEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        	initEditText(context);
	}
	
	private void initEditText(Context context){
		//字体样式
		Typeface type = Typeface.createFromAsset(context.getAssets(), "font/segoemcl.ttf");
		this.setTypeface(type);
	}
}
