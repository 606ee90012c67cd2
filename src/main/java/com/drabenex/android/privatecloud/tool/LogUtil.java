package com.drabenex.android.privatecloud.tool;

import android.util.Log;

/**
 * Log wrapper that takes a null tag or message.
 */
public class LogUtil {

	public static void e(String tag, String msg) {
		// String.valueOf turns null into "null", so Log never receives a null.
		Log.e(String.valueOf(tag), String.valueOf(msg));
	}

	public static void v(String tag, String msg) {
		Log.v(String.valueOf(tag), String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		Log.d(String.valueOf(tag), String.valueOf(msg));
	}
}
