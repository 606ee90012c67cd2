/*
 * Turns the two matched connectivity broadcasts into one listener callback. It checks Wi-Fi first,
 * then mobile, and calls onRefreshDevice for the first connected network; otherwise it calls
 * onDisconnNet. The listener is stored in a static field, so every receiver instance shares it,
 * and no callback happens until the setter has been called.
 */
package com.drabenex.android.remoteClient.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import com.drabenex.android.remoteClient.receiver.ReceiverListener.OnRefreshDeviceListener;

public class Sen5Receiver extends BroadcastReceiver {
	private static final String TAG = "Sen5Receiver";
	/**
	 * Static so that receiver instances created by the system reach the listener set by app code;
	 * while it is null, callbacks are skipped.
	 */
	private static OnRefreshDeviceListener mOnRefreshDeviceListener = null;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "Sen5Receiver.onReceive");
		
		if (intent.getAction().equals(IntentAction.SYS_CONN_CHANGE)
			|| intent.getAction().equals(IntentAction.SEN5_CONN_CHANGE)){
			
			Log.d(TAG, "Sen5Receiver.onReceive.SEN5_CONN_CHANGE");
			
			ConnectivityManager connectMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo wifiNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo mobNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

			if (wifiNetInfo != null){
				if (wifiNetInfo.isConnected()
					&& mOnRefreshDeviceListener != null){
					mOnRefreshDeviceListener.onRefreshDevice();
					// Returning here skips the mobile check, so when both networks are up the
					// listener gets only one refresh.
					return;
				}
			}else {
				Log.d(TAG, "Sen5Receiver.wifiNetInfo = null");
			}
			if (mobNetInfo != null){
				if (mobNetInfo.isConnected()
					&& mOnRefreshDeviceListener != null){
					mOnRefreshDeviceListener.onRefreshDevice();
					return;
				}
			}else{
				Log.d(TAG, "Sen5Receiver.mobNetInfo = null");
			}
			
			Log.d(TAG, "Sen5Receiver.onReceive.onDisconnNet");
			// Reached when neither network reports being connected, including when both lookups
			// return null.
			if (mOnRefreshDeviceListener != null){
				mOnRefreshDeviceListener.onDisconnNet();
			}
		}
	}
	
	public static void setOnRefreshDeviceListener(OnRefreshDeviceListener listener){
		mOnRefreshDeviceListener = listener;
	}

}
