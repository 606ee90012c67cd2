/*
 * Wraps a jupnp Device for lists and selection, caching its UDN and the host to contact. Identity
 * rests on the UDN alone, so two items for the same device compare equal even when their Device
 * objects differ.
 */
package com.drabenex.android.remoteClient.struct;

import java.io.Serializable;

import org.jupnp.model.meta.Device;
import org.jupnp.model.meta.RemoteDevice;
import org.jupnp.model.types.UDN;

public class DeviceItem implements Serializable{
	private UDN udn=null;
	private Device device=null;
	private String host="";
	private boolean online=true;

	public DeviceItem(Device device) {
		this.udn = device.getIdentity().getUdn();
		this.device = device;
		// The runtime class must be exactly RemoteDevice; a subclass or a local device gets the
		// loopback host.
		if(RemoteDevice.class.equals(device.getClass())){
			this.host=((RemoteDevice) device).getIdentity().getDescriptorURL().getHost();
		}else{
			host="127.0.0.1";
		}
	}
	
	public DeviceItem(Device device,String... name) {
		this.udn = device.getIdentity().getUdn();
		this.device = device;
		if(RemoteDevice.class.equals(device.getClass())){
			this.host=((RemoteDevice) device).getIdentity().getDescriptorURL().getHost();
		}else{
			host="127.0.0.1";
		}
	}

	public UDN getUdn() {
		return udn;
	}
	
	
	public Device getDevice() {
		return this.device;
	}
	
	
	public String getHost() {
		return host;
	}



	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		final DeviceItem that = (DeviceItem) o;
		return udn.equals(that.udn);
	}

	@Override
	public int hashCode() {
		return udn.hashCode();
	}

	@Override
	public String toString() {
		String name =
				device.getDetails().getFriendlyName() != null
						? device.getDetails().getFriendlyName()
						: device.getDisplayString();

		// Uses the friendly name, or the display string when there is none, and adds a trailing
		// asterisk to devices that are not fully hydrated.
		return device.isFullyHydrated() ? name : name + " *";
	}
}
