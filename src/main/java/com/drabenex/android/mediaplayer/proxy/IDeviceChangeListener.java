package com.drabenex.android.mediaplayer.proxy;

/**
 * Told when the media devices found change, or the chosen one.
 */
public interface IDeviceChangeListener {

	/**
	 * isSelDeviceChange is true when the chosen server was set or has gone away.
	 */
	void onDeviceChange(boolean isSelDeviceChange);
}
