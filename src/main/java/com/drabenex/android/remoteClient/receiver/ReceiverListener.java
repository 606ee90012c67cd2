/*
 * Callbacks through which the receiver reports whether a network is connected.
 */
package com.drabenex.android.remoteClient.receiver;

public interface ReceiverListener {
	public interface OnRefreshDeviceListener {
		public void onRefreshDevice();
		public void onDisconnNet();
	}
}
