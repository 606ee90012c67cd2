/*
 * Each constructor runs the super constructor first and then setTypeface(Context), which loads
 * font/segoemcl.ttf from the context's assets.
 */
package com.drabenex.android.remoteClient.gui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that always draws its text with the bundled font/segoemcl.ttf asset.
 */
public class SegoTextView extends TextView{

	public SegoTextView(Context context) {
		super(context);
		
		setTypeface(context);
	}
	
	public SegoTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setTypeface(context);
	}
	
	public SegoTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		setTypeface(context);
	}

	public void setTypeface(Context context) {
		// Because each constructor ends here, this font replaces any typeface that the XML
		// attributes applied in the super constructor.
		Typeface type = Typeface.createFromAsset(context.getAssets(),"font/segoemcl.ttf");
		setTypeface(type);
	}
}
