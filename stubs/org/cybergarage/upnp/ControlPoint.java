/*
 * Stand-in for CyberLink's UPnP control point (org.cybergarage.upnp), which no registry serves.
 * The app only keeps a reference to one.
 */
package org.cybergarage.upnp;

public class ControlPoint {
}
