/*
 * Builds a local UPnP MediaServer device from two annotation-bound services, ContentDirectory and
 * ConnectionManager. Its UDN is derived from the phone model, so it is the same on every run. A
 * daemon thread serves files over HTTP from a system-chosen port. Both the Browse answers and the
 * HTTP requests look nodes up in ContentTree by id, so an item's resource URL ending in /<id>
 * leads back to its node.
 */
package com.drabenex.android.mediaServer;

import android.content.Context;
import android.os.Build;

import com.drabenex.android.remoteClient.struct.ContentNode;
import com.drabenex.android.remoteClient.struct.ContentTree;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.UUID;

import org.jupnp.binding.annotations.AnnotationLocalServiceBinder;
import org.jupnp.model.DefaultServiceManager;
import org.jupnp.model.meta.DeviceDetails;
import org.jupnp.model.meta.DeviceIdentity;
import org.jupnp.model.meta.LocalDevice;
import org.jupnp.model.meta.LocalService;
import org.jupnp.model.types.UDADeviceType;
import org.jupnp.model.types.UDN;
import org.jupnp.support.connectionmanager.ConnectionManagerService;
import org.jupnp.support.contentdirectory.AbstractContentDirectoryService;
import org.jupnp.support.contentdirectory.ContentDirectoryErrorCode;
import org.jupnp.support.contentdirectory.ContentDirectoryException;
import org.jupnp.support.contentdirectory.DIDLParser;
import org.jupnp.support.model.BrowseFlag;
import org.jupnp.support.model.BrowseResult;
import org.jupnp.support.model.DIDLContent;
import org.jupnp.support.model.SortCriterion;
import org.jupnp.support.model.container.Container;
import org.jupnp.support.model.item.Item;

/**
 * The phone's own media server: a UPnP MediaServer whose ContentDirectory answers from
 * ContentTree, and a small HTTP server at getAddress() that serves each item's file as /<id>.
 */
public class CreateMediaDevice {
	private final LocalDevice mDevice;
	private final ServerSocket mHttpServer;

	@SuppressWarnings("unchecked")
	public CreateMediaDevice(Context context) throws Exception {
		// The binder reads the service annotations; the DefaultServiceManager creates the
		// ContentDirectory instance that answers the actions.
		LocalService<ContentDirectory> directory = new AnnotationLocalServiceBinder().read(ContentDirectory.class);
		directory.setManager(new DefaultServiceManager<ContentDirectory>(directory, ContentDirectory.class));
		LocalService<ConnectionManagerService> connections = new AnnotationLocalServiceBinder().read(ConnectionManagerService.class);
		connections.setManager(new DefaultServiceManager<ConnectionManagerService>(connections, ConnectionManagerService.class));
		// nameUUIDFromBytes gives a name-based UUID, so the same model string always yields the
		// same UDN.
		mDevice = new LocalDevice(new DeviceIdentity(new UDN(UUID.nameUUIDFromBytes(("MediaServer " + Build.MODEL).getBytes()))),
				new UDADeviceType("MediaServer", 1), new DeviceDetails("Phone media (" + Build.MODEL + ")"),
				new LocalService[] {directory, connections});
		// Port 0 lets the system pick a free port, which getAddress() reports.
		mHttpServer = new ServerSocket(0);
		Thread thread = new Thread(new Runnable() {
			public void run() {
				// Connections are handled one at a time on this single thread, so a long download
				// holds up the next request until it ends.
				while (!mHttpServer.isClosed()) {
					try (Socket client = mHttpServer.accept()) {
						serve(client);
					} catch (Exception e) {
						// a broken request ends only that request
					}
				}
			}
		}, "media-http");
		// Daemon so this thread doesn't keep the process alive.
		thread.setDaemon(true);
		thread.start();
	}

	public LocalDevice getDevice() {
		return mDevice;
	}

	/** "ip:port" of the HTTP server, the phone's LAN address. */
	public String getAddress() throws UnknownHostException {
		return lanAddress().getHostAddress() + ":" + mHttpServer.getLocalPort();
	}

	private static InetAddress lanAddress() throws UnknownHostException {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					// Takes the first up, non-loopback IPv4 address in interface order; IPv6
					// addresses are skipped.
					if (address instanceof Inet4Address && !address.isLoopbackAddress() && ni.isUp()) {
						return address;
					}
				}
			}
		} catch (Exception e) {
			// Any failure while listing interfaces is reported as UnknownHostException, the only
			// checked type getAddress() declares.
			throw new UnknownHostException(e.getMessage());
		}
		throw new UnknownHostException("no LAN address");
	}

	private static void serve(Socket client) throws Exception {
		// Only the request line is read and headers are ignored; "GET /12 HTTP/1.1" gives id "12".
		String request = new BufferedReader(new InputStreamReader(client.getInputStream())).readLine();
		String id = request == null ? "" : request.split(" ")[1].substring(1);
		ContentNode node = ContentTree.getNode(id);
		OutputStream out = client.getOutputStream();
		// Unknown ids, containers and items whose file no longer exists all get 404.
		File file = node == null || !node.isItem() ? null : new File(node.getFullPath());
		if (file == null || !file.isFile()) {
			out.write("HTTP/1.0 404 Not Found\r\nContent-Length: 0\r\n\r\n".getBytes());
			return;
		}
		String type = node.getItem().getFirstResource().getProtocolInfo().getContentFormat();
		// The whole file is sent with its length and type from the item's first resource; no range
		// requests are handled.
		out.write(("HTTP/1.0 200 OK\r\nContent-Type: " + type + "\r\nContent-Length: " + file.length() + "\r\n\r\n").getBytes());
		try (InputStream in = new FileInputStream(file)) {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0; ) {
				out.write(buf, 0, n);
			}
		}
	}

	/** Browse answered from ContentTree. */
	public static class ContentDirectory extends AbstractContentDirectoryService {

		@Override
		public BrowseResult browse(String objectID, BrowseFlag browseFlag, String filter, long firstResult,
				long maxResults, SortCriterion[] orderby) throws ContentDirectoryException {
			// objectID is used as the ContentTree key; an unknown id answers NO_SUCH_OBJECT.
			ContentNode node = ContentTree.getNode(objectID);
			if (node == null) {
				throw new ContentDirectoryException(ContentDirectoryErrorCode.NO_SUCH_OBJECT);
			}
			DIDLContent didl = new DIDLContent();
			// METADATA returns the node itself; DIRECT_CHILDREN lists child containers then items,
			// and for an item it returns nothing.
			if (browseFlag == BrowseFlag.METADATA) {
				if (node.isItem()) {
					didl.addItem(node.getItem());
				} else {
					didl.addContainer(node.getContainer());
				}
			} else if (!node.isItem()) {
				for (Container container : node.getContainer().getContainers()) {
					didl.addContainer(container);
				}
				for (Item item : node.getContainer().getItems()) {
					didl.addItem(item);
				}
			}
			try {
				// firstResult, maxResults and the sort order are ignored: every child is returned
				// and both counts equal the number sent.
				long count = didl.getCount();
				return new BrowseResult(new DIDLParser().generate(didl), count, count);
			} catch (Exception e) {
				throw new ContentDirectoryException(ContentDirectoryErrorCode.CANNOT_PROCESS, e.toString());
			}
		}
	}
}
