/*
 * Stand-in for Cling 1's Android glue (org.teleal.cling.android), which no registry serves: the
 * binder interface of an Android UPnP service, the same as Cling 2's on jUPnP.
 */
package org.teleal.cling.android;

public interface AndroidUpnpService extends org.fourthline.cling.android.AndroidUpnpService {
}
