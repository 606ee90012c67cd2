/*
 * Android service that starts a UPnP stack limited to the MessageInterface service type and
 * reports devices that appear and disappear to a static listener callback as DeviceItem objects.
 * onCreate builds the stack with an Android router, registers the registry listener and sends a
 * search for that type. onDestroy unregisters the listener and shuts the stack down. The stack,
 * binder and callback are static, so getUpnpSrv and reSearch reach whatever stack the latest
 * successful onCreate built.
 */
package com.drabenex.android.remoteClient.upnp;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.drabenex.android.remoteClient.callback.RcUpnpLisenerCallback;
import com.drabenex.android.remoteClient.struct.DeviceItem;

import org.jupnp.UpnpService;
import org.jupnp.UpnpServiceConfiguration;
import org.fourthline.cling.android.AndroidRouter;
import org.fourthline.cling.android.AndroidUpnpService;
import org.fourthline.cling.android.AndroidUpnpServiceConfiguration;
import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.model.message.header.UDAServiceTypeHeader;
import org.jupnp.model.meta.Device;
import org.jupnp.model.meta.LocalDevice;
import org.jupnp.model.meta.RemoteDevice;
import org.jupnp.model.types.ServiceType;
import org.jupnp.model.types.UDAServiceType;
import org.jupnp.protocol.ProtocolFactory;
import org.jupnp.registry.DefaultRegistryListener;
import org.jupnp.registry.Registry;
import org.jupnp.transport.Router;

public class RcUpnpService extends Service{

    private static final String TAG = "RcUpnpService";
    /**
     * Static and assigned only when construction in onCreate succeeds; addListener, removeListener
     * and onDestroy check it for null.
     */
    private static UpnpService upnpService = null;
    private DefaultRegistryListener deviceListRegistryListener = new DeviceListRegistryListener();
	private UDAServiceType mServiceType = new UDAServiceType("MessageInterface");
    /**
     * One binder shared by all instances; it reads the static stack on every call.
     */
    private static Binder binder = new RcUpnpService.Binder(); 
    /**
     * Gets device additions, removals and the startup error dialog request; while null, these
     * notifications are dropped.
     */
    private static RcUpnpLisenerCallback callback = null;
    
    @Override
    public void onCreate() {
    	super.onCreate();
    	Log.d(TAG, "RcUpnpService.onCreate");
        try {
            // The anonymous subclass sends router creation through this service so that the
            // Android router is built with this Context.
            upnpService = new RcUpnpServiceImpl(createConfiguration()) {
                @Override
                protected Router createRouter(ProtocolFactory protocolFactory, Registry registry) {
                    return RcUpnpService.this.createRouter(
                            getConfiguration(),
                            protocolFactory,
                            RcUpnpService.this
                    );
                }
    
                @SuppressWarnings("deprecation")
				@Override
                public synchronized void shutdown() {
                    ((AndroidRouter)getRouter()).unregisterBroadcastReceiver();
                    // The broadcast receiver is unregistered first; shutdown(true) then runs the
                    // rest of the teardown on a new thread, as RcUpnpServiceImpl does it.
                    super.shutdown(true);
                }
            };
        } catch (Exception e) {
			  e.printStackTrace();
			  Log.d(TAG, "RcUpnpService exception:" + e.toString());
		  } finally {
			  Log.d(TAG, "RcUpnpService create finally");
		  }
        // Runs even after a failed construction; addListener does nothing while upnpService is
        // null.
        addListener();
    }
    
    public static void setCallback(RcUpnpLisenerCallback c) {
    	callback = c;
    }
    
    /**
     * Returns the shared binder without starting the service, so its methods need onCreate to have
     * assigned upnpService first.
     */
    public static AndroidUpnpService getUpnpSrv() {
    	return binder;
    }
    
    protected UpnpServiceConfiguration createConfiguration() {
        return new AndroidUpnpServiceConfiguration() {
        	
        	@Override
			public int getRegistryMaintenanceIntervalMillis() {
        		// Registry maintenance runs every 7000 milliseconds.
        		return 7000;
        	}
        	
        	@Override
        	public ServiceType[] getExclusiveServiceTypes() {
        		// Limits the stack to MessageInterface services, the same type that addListener
        		// searches for.
        		return new ServiceType[] {new UDAServiceType("MessageInterface")};
        	}
        	
        };
    }

    protected AndroidRouter createRouter(UpnpServiceConfiguration configuration,
                                         ProtocolFactory protocolFactory,
                                         Context context) {
        return new AndroidRouter(configuration, protocolFactory, context);
    }
    
    @Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/**
	 * Exposes the static stack through the AndroidUpnpService interface; get returns upnpService
	 * as it is, and every other getter dereferences it.
	 */
	protected static class Binder extends android.os.Binder implements AndroidUpnpService {
    	 
			@Override
		    public UpnpService get() {
		        return upnpService;
		    }

		    @Override
		    public UpnpServiceConfiguration getConfiguration() {
		        return upnpService.getConfiguration();
		    }

		    @Override
		    public Registry getRegistry() {
		        return upnpService.getRegistry();
		    }

		    @Override
		    public ControlPoint getControlPoint() {
		        return upnpService.getControlPoint();
		    }

	}
    
	@Override
	public void onDestroy() {
		Log.d(TAG, "RcUpnpService.onDestroy");
	    // Unregistering first keeps device callbacks from firing during shutdown. A stack that
	    // failed to start has nothing to shut down.
	    removeListener();
	    if (upnpService != null) {
	        upnpService.shutdown();
	    }
	    super.onDestroy();
	}
    
    /**
     * Turns registry events into DeviceItem callbacks: local and remote additions both go to the
     * private deviceAdded, and only remote removals reach the callback. The overrides that take a
     * Registry only call the default listener and log.
     */
    private class DeviceListRegistryListener extends DefaultRegistryListener {
        @Override
        public void localDeviceAdded(Registry registry, final LocalDevice device) {
        	Log.d("DeviceListRegistryListener", "DeviceListRegistryListener.localDeviceAdded");
            deviceAdded(device);
        }

        @Override
        public void remoteDeviceAdded(Registry registry, final RemoteDevice device) {
        	Log.d("DeviceListRegistryListener", "DeviceListRegistryListener.remoteDeviceAdded");
			deviceAdded(device);
        }

        @Override
        public void remoteDeviceRemoved(Registry registry, final RemoteDevice device) {
        	Log.d("DeviceListRegistryListener", "DeviceListRegistryListener.deviceRemoved");
			// Removals build the DeviceItem with the device's display string, unlike additions,
			// which pass only the device.
			DeviceItem di = new DeviceItem(device, device.getDisplayString());
			deviceRemoved(di);
        }

        @Override
        public void deviceAdded(Registry registry, final Device device) {
        	super.deviceAdded(registry, device);
        }
        
        @Override
        public void remoteDeviceUpdated(Registry registry, final RemoteDevice device) {
        	super.remoteDeviceUpdated(registry, device);
        	Log.d("DeviceListRegistryListener", "DeviceListRegistryListener.remoteDeviceUpdated");
        }

        @Override
        public void deviceRemoved(Registry registry, final Device device) {
        	super.deviceRemoved(registry, device);
        	Log.d("DeviceListRegistryListener", "DeviceListRegistryListener.deviceRemoved");
        }

        private void deviceAdded(final Device device) {
            DeviceItem di = new DeviceItem(device);
            deviceAdded(di);
        }
        
        /**
         * Forwards to the static callback if one is set when the event arrives.
         */
        private void deviceAdded(final DeviceItem di) {
        	if (callback != null) {
        		callback.deviceAdded(di);
        	}
        }

        private void deviceRemoved(final DeviceItem di) {
        	if (callback != null) {
        		callback.deviceRemoved(di);
        	}
        }
    }

    private void addListener() {
        if (upnpService != null) {
        	try {
        		// The listener is attached before the search so that devices answering the search
        		// are reported; a failure in either step asks the callback to show an error
        		// dialog.
        		upnpService.getRegistry().addListener(deviceListRegistryListener);
        		upnpService.getControlPoint().search(new UDAServiceTypeHeader(mServiceType));
        	} catch(Exception e) {
        		Log.d(TAG, "RcUpnpService.Exception");
				if (callback != null) {
					callback.showErrorDialog();
				}
        	}
        }
    }
    
    private void removeListener() {
        if (upnpService != null) {
            upnpService.getRegistry().removeListener(deviceListRegistryListener);
        }
    }
    
    /**
     * Clears every known remote device and sends a search with no type restriction; upnpService
     * must already be set, or the call throws NullPointerException.
     */
    public static void reSearch() {
        upnpService.getRegistry().removeAllRemoteDevices();
    	upnpService.getControlPoint().search();
    }
}
