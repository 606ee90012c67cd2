package com.drabenex.android.privatecloud.tool;

/**
 * String checks.
 */
public class StringUtil {

	/**
	 * True for null and for "".
	 */
	public static boolean isEmpty(String str) {
		// Whitespace such as " " does not count as empty.
		return str == null || str.length() == 0;
	}
}
