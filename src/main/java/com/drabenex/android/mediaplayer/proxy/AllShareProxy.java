/*
 * A process-wide singleton on the application context that owns one ControlPoint and publishes it
 * to AppDelegate, where MultiPointController reads it. startSearch() creates and starts the
 * control point the first time and afterwards only re-sends a search; exitSearch() stops and drops
 * it. Device lists are filtered by type from the control point's current list, and every change
 * goes out as a DEVICE_CHANGE broadcast whose extra tells whether the chosen server is affected.
 */
package com.drabenex.android.mediaplayer.proxy;

import android.content.Context;
import android.content.Intent;

import com.drabenex.android.remoteClient.util.AppDelegate;

import java.util.ArrayList;
import java.util.List;

import org.cybergarage.upnp.ControlPoint;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.DeviceChangeListener;

/**
 * Searches the LAN for media servers (DMS) and renderers ("Dmc", the boxes that play), keeps the
 * server the user chose, and broadcasts DEVICE_CHANGE when the devices found change.
 */
public class AllShareProxy implements DeviceChangeListener {
	public static final String DEVICE_CHANGE = "com.drabenex.android.mediaplayer.DEVICE_CHANGE";
	public static final String IS_SEL_DEVICE_CHANGE = "isSelDeviceChange";

	private static AllShareProxy instance;
	private final Context mContext;
	private ControlPoint mControlPoint;
	private Device mSelectedDMS;

	private AllShareProxy(Context context) {
		// The AppDelegate casts below rely on this being the application object.
		mContext = context.getApplicationContext();
	}

	public static synchronized AllShareProxy getInstance(Context context) {
		if (instance == null) {
			instance = new AllShareProxy(context);
		}
		return instance;
	}

	public synchronized void startSearch() {
		if (mControlPoint == null) {
			mControlPoint = new ControlPoint();
			mControlPoint.addDeviceChangeListener(this);
			((AppDelegate) mContext).setControlPoint(mControlPoint);
			mControlPoint.start();
		} else {
			mControlPoint.search();
		}
	}

	/** Forgets the devices found, so the next search lists only those that answer. */
	public synchronized void resetSearch() {
		exitSearch();
		// With the control point gone, both device lists are empty until startSearch runs again.
		onChange(false);
	}

	public synchronized void exitSearch() {
		if (mControlPoint != null) {
			mControlPoint.stop();
			mControlPoint = null;
			((AppDelegate) mContext).setControlPoint(null);
		}
	}

	public List<Device> getDMSDeviceList() {
		return devices("MediaServer");
	}

	public List<Device> getDmcDeviceList() {
		return devices("MediaRenderer");
	}

	private synchronized List<Device> devices(String type) {
		List<Device> list = new ArrayList<Device>();
		if (mControlPoint != null) {
			for (Device device : mControlPoint.getDeviceList()) {
				// Matches the type URN segment; urn:schemas-upnp-org:device:MediaServer:1 contains
				// ":device:MediaServer:".
				if (device.getDeviceType().contains(":device:" + type + ":")) {
					list.add(device);
				}
			}
		}
		return list;
	}

	public void setDMSSelectedDevice(Device device) {
		mSelectedDMS = device;
		// Choosing a server always broadcasts with the flag true.
		onChange(true);
	}

	public Device getDMSSelectedDevice() {
		return mSelectedDMS;
	}

	public synchronized ControlPoint getControlPoint() {
		return mControlPoint;
	}

	@Override
	public void deviceAdded(Device device) {
		onChange(false);
	}

	@Override
	public void deviceRemoved(Device device) {
		// The flag is true only when the removed device is the chosen server, which stays in
		// mSelectedDMS.
		onChange(device.equals(mSelectedDMS));
	}

	private void onChange(boolean isSelDeviceChange) {
		mContext.sendBroadcast(new Intent(DEVICE_CHANGE).putExtra(IS_SEL_DEVICE_CHANGE, isSelDeviceChange));
	}
}
