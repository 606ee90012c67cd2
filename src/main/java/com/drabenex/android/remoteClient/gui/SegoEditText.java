/*
 * An EditText that draws its text in a font bundled in the app's assets and keeps at most four
 * characters. Each constructor runs the same setup, which sets the typeface and attaches a text
 * watcher. After every edit, the watcher cuts longer text back to the limit and moves the cursor
 * to the end.
 */
package com.drabenex.android.remoteClient.gui;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.EditText;

public class SegoEditText extends EditText {
	private static final String TAG = "SegoEditText";
	/**
	 * Longest text kept; for example, typing a fifth character after "1234" leaves "1234".
	 */
	private static final int PWD_LENGTH = 4;
	
	public SegoEditText(Context context) {
		super(context);
        	initEditText(context);
	}
	
	public SegoEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
        	initEditText(context);
	}
	
	public SegoEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        	initEditText(context);
	}
	
	private void initEditText(Context context){
		//字体样式
		Typeface type = Typeface.createFromAsset(context.getAssets(), "font/segoemcl.ttf");
		this.setTypeface(type);

		//添加字数监听器
		this.addTextChangedListener(new TextWatcher() {  
	        @Override
	        public void onTextChanged(CharSequence s, int start, int before, int count) {
	            Log.d(TAG, "SegoEditText.onTextChanged");
	        }   
	  
	        @Override
	        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	        	Log.d(TAG, "SegoEditText.beforeTextChanged");
	        }

			@Override
			public void afterTextChanged(Editable s) {
				Log.d(TAG, "SegoEditText.afterTextChanged");
				String userPwd = s.toString();
				if (userPwd.length() > PWD_LENGTH) {
					// setText fires this watcher again, but the shortened text is exactly
					// PWD_LENGTH long, so the check fails and the recursion stops.
					SegoEditText.this.setText(userPwd.substring(0,PWD_LENGTH));
					// Puts the cursor after the last kept character so typing continues at the
					// end.
					SegoEditText.this.setSelection(PWD_LENGTH);
				}
			}   
	    });
	}
}
