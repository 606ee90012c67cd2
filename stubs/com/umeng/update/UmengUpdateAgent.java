/*
 * Stand-in for Umeng's update service (an app-store service, not rebuilt): every check answers
 * that there is no update, so nothing is ever downloaded.
 */
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void setDownloadListener(UmengDownloadListener listener) {
	}

	/** Checks for an update: there is none. */
	public static void update(Context context) {
	}

	/** Checks for an update at the user's request: there is none. */
	public static void forceUpdate(Context context) {
	}
}
