/*
 * Holds fixed values: a vibration duration of 250, a log tag, a package name and an extra key.
 */
package com.drabenex.android.privatecloud.mode.findserver;

public class ConstData {


	
	public static final long    VIBRATE    =  250;
	public static final String TAG     = "ActivityMain";
	public static final String PKG    =  "info.lamatricexiste.network";
	public static final String EXTRA_WIFI  = "wifiDisabled";


}
