/*
 * Wraps a string in a SpannableString with one foreground-color span over a given range.
 */
package com.drabenex.android.privatecloud.tool;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

public class TextColorUtil {

	/**
	 * 根据情景改变字体颜色
	 * 
	 * @param str
	 * @param start
	 * @param end
	 * @param color
	 *            setTextColor(Color.rgb(200, 199, 204));设置像素
	 * @return
	 */
	public static SpannableString addForeColorSpan(String str, int start, int end, int color) {
		SpannableString spanString = new SpannableString(str);
		ForegroundColorSpan span = new ForegroundColorSpan(color);
		// start is inclusive and end is exclusive: "abcdef" with 1 and 3 colors "bc".
		// EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge uncolored, and indices outside
		// the string make setSpan throw.
		spanString.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spanString;
	}
}
