/*
 * Stand-in for Cling 2's Android glue (org.fourthline.cling.android), which no registry serves:
 * jUPnP's default configuration with a working stream client (Jetty's HTTP client) and a stream
 * server that really opens its port (a Jetty server of its own).
 */
package org.fourthline.cling.android;

import java.io.IOException;
import java.util.concurrent.ExecutorService;

import javax.servlet.Servlet;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.jupnp.DefaultUpnpServiceConfiguration;
import org.jupnp.transport.impl.ServletStreamServerConfigurationImpl;
import org.jupnp.transport.impl.ServletStreamServerImpl;
import org.jupnp.transport.impl.jetty.JettyStreamClientImpl;
import org.jupnp.transport.impl.jetty.StreamClientConfigurationImpl;
import org.jupnp.transport.spi.NetworkAddressFactory;
import org.jupnp.transport.spi.ServletContainerAdapter;
import org.jupnp.transport.spi.StreamClient;
import org.jupnp.transport.spi.StreamServer;

public class AndroidUpnpServiceConfiguration extends DefaultUpnpServiceConfiguration {

	public AndroidUpnpServiceConfiguration() {
		// jUPnP refuses to start on Android unless told not to check the runtime.
		super(false);
	}

	@Override
	public StreamClient createStreamClient() {
		return new JettyStreamClientImpl(new StreamClientConfigurationImpl(getSyncProtocolExecutorService()));
	}

	@Override
	public StreamServer createStreamServer(NetworkAddressFactory networkAddressFactory) {
		return new ServletStreamServerImpl(new ServletStreamServerConfigurationImpl(
				new JettyContainer(), networkAddressFactory.getStreamListenPort()));
	}

	/** One Jetty server for this configuration's UPnP stack alone. */
	static class JettyContainer implements ServletContainerAdapter {
		private final Server server = new Server();

		/**
		 * The executor is ignored, and Jetty runs servlets on its own thread pool instead.
		 */
		@Override
		public void setExecutorService(ExecutorService executorService) {
		}

		@Override
		public synchronized int addConnector(String host, int port) throws IOException {
			ServerConnector connector = new ServerConnector(server);
			connector.setHost(host);
			connector.setPort(port);
			connector.open();
			server.addConnector(connector);
			return connector.getLocalPort();
		}

		@Override
		public synchronized void registerServlet(String contextPath, Servlet servlet) {
			ServletContextHandler handler = new ServletContextHandler(ServletContextHandler.NO_SESSIONS);
			handler.setContextPath(contextPath);
			ServletHolder holder = new ServletHolder(servlet);
			holder.setAsyncSupported(true);
			handler.addServlet(holder, "/*");
			server.setHandler(handler);
		}

		@Override
		public synchronized void startIfNotRunning() {
			try {
				if (!server.isStarted() && !server.isStarting()) {
					server.start();
				}
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}

		@Override
		public synchronized void stopIfRunning() {
			try {
				server.stop();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}
}
