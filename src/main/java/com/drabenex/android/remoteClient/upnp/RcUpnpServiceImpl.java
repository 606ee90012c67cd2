/*
 * UPnP stack that starts itself in its constructor and only then attaches the given registry
 * listeners, so those listeners see only events that follow startup. Shutdown tears down the
 * registry, then the router, then the configuration, either on a new thread or on the caller's
 * thread. A RuntimeException from any of these steps is logged instead of propagated. A router
 * failure is rethrown as a RuntimeException unless its cause is an interruption, so it skips the
 * configuration step and reaches that catch.
 */
package com.drabenex.android.remoteClient.upnp;

import android.util.Log;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.jupnp.UpnpServiceConfiguration;
import org.jupnp.UpnpServiceImpl;
import org.jupnp.registry.RegistryListener;
import org.jupnp.transport.RouterException;
import org.jupnp.util.Exceptions;

public class RcUpnpServiceImpl extends UpnpServiceImpl{

	 /**
	  * Logs under the base class's logger name, so messages appear with those from
	  * UpnpServiceImpl.
	  */
	 private static Logger log = Logger.getLogger(UpnpServiceImpl.class.getName());
	 public RcUpnpServiceImpl(UpnpServiceConfiguration configuration,	RegistryListener... registryListeners) {
		super(configuration);
		startup();
		for (RegistryListener registryListener : registryListeners) {
			getRegistry().addListener(registryListener);
		}
	}

	    @Override
	    protected void shutdown(boolean separateThread) {
	        Runnable shutdown = new Runnable() {
	            @Override
	            public void run() {
	                log.info(">>> Shutting down UPnP service...");
					try {
	                shutdownRegistry();
	                shutdownRouter();
	                shutdownConfiguration();
					} catch (RuntimeException e){
						e.printStackTrace();
						Log.d("RcUpnpServiceImpl", "RcUpnpServiceImpl.RouterException 2");
					}
	                log.info("<<< UPnP service shutdown completed");
	            }
	        };
	        if (separateThread) {
	            new Thread(shutdown).start();
	        } else {
	            shutdown.run();
	        }
	    }
	    
	    @Override
	    protected void shutdownRouter() {
	        try {
	            getRouter().shutdown();
	        } catch (RouterException ex) {
	            Throwable cause = Exceptions.unwrap(ex);
	            if (cause instanceof InterruptedException)
	                log.log(Level.INFO, "Router shutdown was interrupted: " + ex, cause);
	            else
	            {
	            	Log.d("RcUpnpServiceImpl", "RcUpnpServiceImpl.RouterException 1");
	                throw new RuntimeException("Router error on shutdown: " + ex, ex);
	            }
	        }
	    }
}
