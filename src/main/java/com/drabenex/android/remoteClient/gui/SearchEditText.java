package com.drabenex.android.remoteClient.gui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

/**
 * The channel search field: every change of its text goes to its screen, when that screen is a
 * SearchEditTextListener.
 */
public class SearchEditText extends SegoResetNameEditText {

	public interface SearchEditTextListener {
		void onEditTextListener(String str);
	}

	public SearchEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The screen is found through the view's context; a context without the interface
				// receives nothing.
				if (getContext() instanceof SearchEditTextListener) {
					((SearchEditTextListener) getContext()).onEditTextListener(s.toString());
				}
			}
		});
	}
}
