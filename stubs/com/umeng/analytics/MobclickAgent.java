/*
 * Stand-in for Umeng's analytics SDK (an analytics service, not rebuilt): it takes the calls the
 * app makes and sends nothing anywhere.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void updateOnlineConfig(Context context) {
	}
}
