/*
 * Keeps one shared instance holding a connection flag and up to three reset listeners, for key,
 * mouse and app handling.
 */
package com.drabenex.android.remoteClient.util;

public class UpdateDeviceNotify {
	private static UpdateDeviceNotify mInstance = null;
	private UpdateDeviceCallback mMouseCallback = null;
	private UpdateDeviceCallback mKeyCallback = null;
	private UpdateDeviceCallback mAppCallback = null;
	private boolean mConnState = false;
	/**
	 * The instance is created lazily on the first call, without any locking.
	 */
	public static UpdateDeviceNotify getInstance() {
		if (mInstance == null) {
			mInstance = new UpdateDeviceNotify();
		}
		return mInstance;
	}
	private UpdateDeviceNotify() {
	}
	
	/**
	 * Unlike setConnState, this also asks each registered listener to reset, and empty slots are
	 * skipped.
	 */
	public void updateAlter(boolean connState) {
		mConnState = connState;
		if (mKeyCallback != null) {
			mKeyCallback.resetParam();
		}
		if (mMouseCallback != null) {
			mMouseCallback.resetParam();
		}
		if (mAppCallback != null) {
			mAppCallback.resetParam();
		}
	}
	/**
	 * Each slot holds one listener; setting it again replaces the old one, and null clears it.
	 */
	public void setKeyCallback(UpdateDeviceCallback callback) {
		mKeyCallback = callback;
	}
	public void setMouseCallback(UpdateDeviceCallback callback) {
		mMouseCallback = callback;
	}
	public void setAppCallback(UpdateDeviceCallback callback) {
		mAppCallback = callback;
	}
	public void setConnState(boolean connState) {
		mConnState = connState;
	}
	public boolean getConnState() {
		return mConnState;
	}
	public interface UpdateDeviceCallback {
		public void resetParam();
	}
}
