/*
 * Supplies the Android UPnP service with a configuration built from the given WifiManager, through
 * an empty anonymous subclass that overrides nothing.
 */
package com.drabenex.android.remoteClient.upnp;

import android.net.wifi.WifiManager;

import org.teleal.cling.android.AndroidUpnpServiceConfiguration;
import org.teleal.cling.android.AndroidUpnpServiceImpl;

public class MediaService extends AndroidUpnpServiceImpl{

    @Override
    protected AndroidUpnpServiceConfiguration createConfiguration(WifiManager wifiManager) {
        return new AndroidUpnpServiceConfiguration(wifiManager) {
        };
    }
}
