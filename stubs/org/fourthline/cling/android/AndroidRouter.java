/*
 * Stand-in for Cling 2's Android glue (org.fourthline.cling.android), which no registry serves:
 * the router of an Android UPnP service, on jUPnP's RouterImpl. It listens to no Wi-Fi changes, so
 * it has no receiver to unregister.
 */
package org.fourthline.cling.android;

import android.content.Context;

import org.jupnp.UpnpServiceConfiguration;
import org.jupnp.protocol.ProtocolFactory;
import org.jupnp.transport.RouterImpl;

public class AndroidRouter extends RouterImpl {

	public AndroidRouter(UpnpServiceConfiguration configuration, ProtocolFactory protocolFactory, Context context) {
		super(configuration, protocolFactory);
	}

	public void unregisterBroadcastReceiver() {
	}
}
