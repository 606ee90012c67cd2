/*
 * Stand-in for CyberLink's UPnP control point (org.cybergarage.upnp), which no registry serves: it
 * searches the LAN with a jUPnP stack of its own, keeps the devices found and tells its listeners
 * when they come and go. Actions go through getUpnpService()'s jUPnP control point.
 */
package org.cybergarage.upnp;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.fourthline.cling.android.AndroidUpnpServiceConfiguration;
import org.jupnp.UpnpService;
import org.jupnp.UpnpServiceImpl;
import org.jupnp.model.meta.RemoteDevice;
import org.jupnp.registry.DefaultRegistryListener;
import org.jupnp.registry.Registry;

public class ControlPoint {
	private final List<DeviceChangeListener> listeners = new CopyOnWriteArrayList<DeviceChangeListener>();
	private UpnpService upnpService;

	public void addDeviceChangeListener(DeviceChangeListener listener) {
		listeners.add(listener);
	}

	public synchronized boolean start() {
		if (upnpService == null) {
			upnpService = new UpnpServiceImpl(new AndroidUpnpServiceConfiguration());
			upnpService.startup();
			upnpService.getRegistry().addListener(new DefaultRegistryListener() {
				@Override
				public void remoteDeviceAdded(Registry registry, RemoteDevice device) {
					for (DeviceChangeListener l : listeners) {
						l.deviceAdded(new Device(device));
					}
				}

				@Override
				public void remoteDeviceRemoved(Registry registry, RemoteDevice device) {
					for (DeviceChangeListener l : listeners) {
						l.deviceRemoved(new Device(device));
					}
				}
			});
		}
		search();
		// This always returns true, while CyberLink's start returns false when its servers can't
		// open.
		return true;
	}

	public synchronized void search() {
		if (upnpService != null) {
			upnpService.getControlPoint().search();
		}
	}

	public synchronized boolean stop() {
		if (upnpService != null) {
			upnpService.shutdown();
			upnpService = null;
		}
		return true;
	}

	public synchronized List<Device> getDeviceList() {
		List<Device> devices = new ArrayList<Device>();
		if (upnpService != null) {
			for (RemoteDevice device : upnpService.getRegistry().getRemoteDevices()) {
				devices.add(new Device(device));
			}
		}
		return devices;
	}

	public UpnpService getUpnpService() {
		return upnpService;
	}
}
