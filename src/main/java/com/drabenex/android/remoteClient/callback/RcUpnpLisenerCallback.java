/*
 * Notifies a listener when UPnP devices appear or disappear and when an error dialog should be
 * shown.
 */
package com.drabenex.android.remoteClient.callback;

import com.drabenex.android.remoteClient.struct.DeviceItem;

public interface RcUpnpLisenerCallback {

    public void deviceAdded(DeviceItem item);

    public void deviceRemoved(DeviceItem item);

    public void showErrorDialog();

}
