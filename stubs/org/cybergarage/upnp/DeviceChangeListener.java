/*
 * Stand-in for CyberLink's UPnP control point (see ControlPoint): told when devices come and go.
 */
package org.cybergarage.upnp;

public interface DeviceChangeListener {

	void deviceAdded(Device device);

	void deviceRemoved(Device device);
}
