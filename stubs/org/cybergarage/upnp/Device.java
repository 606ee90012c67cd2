/*
 * Stand-in for CyberLink's UPnP device (org.cybergarage.upnp), which no registry serves: a device
 * found by the ControlPoint stand-in, on jUPnP.
 */
package org.cybergarage.upnp;

public class Device {
	private final org.jupnp.model.meta.Device<?, ?, ?> device;

	public Device(org.jupnp.model.meta.Device<?, ?, ?> device) {
		this.device = device;
	}

	public String getFriendlyName() {
		return device.getDetails().getFriendlyName();
	}

	/** The device type, e.g. urn:schemas-upnp-org:device:MediaServer:1. */
	public String getDeviceType() {
		return device.getType().toString();
	}

	/** The jUPnP device this one stands for. */
	public org.jupnp.model.meta.Device<?, ?, ?> getDevice() {
		return device;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Device && ((Device) o).device.getIdentity().getUdn().equals(device.getIdentity().getUdn());
	}

	@Override
	public int hashCode() {
		return device.getIdentity().getUdn().hashCode();
	}
}
