/*
 * Wraps an IDeviceChangeListener in a BroadcastReceiver for AllShareProxy.DEVICE_CHANGE on the
 * given context and passes on the IS_SEL_DEVICE_CHANGE flag, false when absent. At most one
 * receiver is registered: registerListener first removes any earlier one, and unRegisterListener
 * does nothing when none is registered.
 */
package com.drabenex.android.mediaplayer.upnp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.drabenex.android.mediaplayer.proxy.AllShareProxy;
import com.drabenex.android.mediaplayer.proxy.IDeviceChangeListener;

/**
 * Hands AllShareProxy's device-change broadcasts to one listener while registered.
 */
public class DMSDeviceBrocastFactory {
	private final Context mContext;
	private BroadcastReceiver mReceiver;

	public DMSDeviceBrocastFactory(Context context) {
		mContext = context;
	}

	public void registerListener(final IDeviceChangeListener listener) {
		unRegisterListener();
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				listener.onDeviceChange(intent.getBooleanExtra(AllShareProxy.IS_SEL_DEVICE_CHANGE, false));
			}
		};
		mContext.registerReceiver(mReceiver, new IntentFilter(AllShareProxy.DEVICE_CHANGE));
	}

	public void unRegisterListener() {
		if (mReceiver != null) {
			mContext.unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}
}
