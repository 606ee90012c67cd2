/*
 * Sends HTTP GET requests and hands either the body or the exception to a nested INetFetcher
 * listener, with no retry. request() runs the work either on one executor thread shared by all
 * instances, so single-thread requests run one after another in submission order, or on a new
 * thread per call; requestSync() runs on the caller's thread. The listener methods are invoked on
 * whichever thread performed the request.
 */
package com.drabenex.android.privatecloud.base.net;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.drabenex.android.privatecloud.tool.SharePrefs;
import com.drabenex.android.privatecloud.tool.TimeUtil;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class NewNetFetcher {
	protected static final String TAG = "NewNetFetcher";

	final int SocketTimeOut = 12 * 1000;
	final int ConnectTimeOut = 10 * 1000;
	/**
	 * When true, the default, requestByGet applies the 10 s connect and 12 s read timeouts; false
	 * leaves the client's own defaults in place.
	 */
	boolean noTimeOut = true;
	String SignStr = "";

	public final static String PRE_NET_ERROR_TIME = "pre_net_error_time"; 

	private void doNetErrorAlert(Context context) {
		// Shares the pre_net_error_time key with NetFetcherImp, so the 4000 gap between toasts
		// applies across both classes.
		long preTime = SharePrefs.get(context, PRE_NET_ERROR_TIME, 0);
		long current = TimeUtil.getCurrentTime();
		if (current - preTime > 4000) {
			SharePrefs.set(context, PRE_NET_ERROR_TIME, current);
			Toast.makeText(context, "请求超时，请重试。", Toast.LENGTH_LONG).show();
		}
	}
	
	public NewNetFetcher() {

	}
	/**
	 * True unless the boolean constructor sets it otherwise; the no-argument constructor keeps it.
	 */
	private boolean mSingleThread = true;
	
	public NewNetFetcher(boolean singleThread) {
		mSingleThread = singleThread;
	}

	public void requestSync(String url, String signStr, INetFetcher callback) {
		SignStr = signStr;
		requestSync(url, callback);

	}

	private void requestSync(String url,  INetFetcher callback) {
		// Both timeout types are IOExceptions caught ahead of the general IOException only to log
		// a distinct message, and every caught case reaches sendErrorMessage; runtime exceptions,
		// such as an invalid URL rejected by HttpGet, are not caught.
		try {
			Log.d(TAG, url);
			String data = requestByGet(url);
			Log.d(TAG, data);
			// sendSuccessMessage receives the response body.
			callback.sendSuccessMessage(data);

		} catch (SocketTimeoutException e) {
			Log.e(TAG, "socket错误");
			callback.sendErrorMessage(e);
		} catch (ConnectTimeoutException e) {
			Log.e(TAG, "连接超时");
			callback.sendErrorMessage(e);
		} catch (ClientProtocolException e) {
			callback.sendErrorMessage(e);
			e.printStackTrace();
		} catch (IOException e) {
			callback.sendErrorMessage(e);
			e.printStackTrace();
		}
	}

	/**
	 * Static, so every instance in single-thread mode queues on the same worker, and a slow
	 * request delays all later ones.
	 */
	private static Executor singleExecutors = Executors.newSingleThreadExecutor();

	public void request(final String url, String signStr, final INetFetcher callback) {
		Log.v(TAG, "request " + url);
		SignStr = signStr;

		Runnable r = new Runnable() {

			@Override
			public void run() {
				requestSync(url, callback);
			}
		};
		if(mSingleThread){
			singleExecutors.execute(r);
		}else{
			new Thread(r).start();
		}
		

	}

	public void setTimeOutFlag(boolean value) {
		noTimeOut = value;
	}

	String requestByGet(String url) throws ClientProtocolException,
			IOException {
		HttpGet get = new HttpGet(url);
		// A new client is built for each request, and unlike in NetFetcherImp no proxy is applied.
		DefaultHttpClient client = new DefaultHttpClient();
		HttpParams parms = client.getParams();
		if (noTimeOut) {
			HttpConnectionParams.setConnectionTimeout(parms, ConnectTimeOut);
			HttpConnectionParams.setSoTimeout(parms, SocketTimeOut);
		}
		HttpResponse httpResponse = client.execute(get);
		// execute does not throw on non-2xx status codes, so an error page's body also goes to
		// sendSuccessMessage.
		return EntityUtils.toString(httpResponse.getEntity());

	}

	/**
	 * Listener for NewNetFetcher's results, separate from the package-level INetFetcher interface
	 * of the same name.
	 */
	public interface INetFetcher {
		void sendSuccessMessage(String url);

		void sendErrorMessage(Throwable e);
	}

}
