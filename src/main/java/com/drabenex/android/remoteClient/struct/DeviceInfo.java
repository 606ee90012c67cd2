/*
 * Holds a device name, uuid and status flag, which start as two empty strings and false.
 */
package com.drabenex.android.remoteClient.struct;

public class DeviceInfo {
	public String dev_name="";
	public String uuid="";
	public boolean status=false;

	public DeviceInfo() {
		super();
	}

	
	@Override
	public String toString() {
		return "DeviceInfo [dev_name = " + dev_name + ", uuid = " + uuid
				+ ", status = " + status + " ]";
	}
}
