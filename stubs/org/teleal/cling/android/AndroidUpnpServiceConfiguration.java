/*
 * Stand-in for Cling 1's Android glue (org.teleal.cling.android), which no registry serves: the
 * same working jUPnP configuration as Cling 2's stand-in, made for a WifiManager.
 */
package org.teleal.cling.android;

import android.net.wifi.WifiManager;

public class AndroidUpnpServiceConfiguration extends org.fourthline.cling.android.AndroidUpnpServiceConfiguration {

	/**
	 * Ignores wifiManager; Cling 1 used it to pick network interfaces.
	 */
	public AndroidUpnpServiceConfiguration(WifiManager wifiManager) {
	}
}
