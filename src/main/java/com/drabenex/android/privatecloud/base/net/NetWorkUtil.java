package com.drabenex.android.privatecloud.base.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;

import org.apache.http.HttpHost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;

public class NetWorkUtil {

	/**
	 * On a mobile network with a proxy (a WAP access point) the client goes through that proxy;
	 * on Wi-Fi, or without a context, it connects directly.
	 */
	@SuppressWarnings("deprecation")
	public static void setHttpClientProxy(Context context, DefaultHttpClient client) {
		if (context == null) {
			return;
		}
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		String host = Proxy.getHost(context);
		// Only a mobile connection that has a proxy host gets the proxy. On any other network the
		// client's params are not touched, so a proxy set earlier stays.
		if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE && host != null) {
			client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost(host, Proxy.getPort(context)));
		}
	}
}
