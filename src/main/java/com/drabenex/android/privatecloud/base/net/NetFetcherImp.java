/*
 * Performs a blocking HTTP GET or POST with Apache HttpClient and reports the body to an
 * INetCallback along with a NetConst code. Configure it with setUrlparse, setRequestType,
 * setParamter(Map) and setCallBack before starting. request() creates a Handler on the calling
 * thread and then runs run() on a new thread; requestSync() runs the same loop on the caller's
 * thread, and excute() makes one attempt without retry. The callback is invoked on the thread
 * doing the work, while timeout codes are posted to the Handler, which shows a throttled toast.
 */
package com.drabenex.android.privatecloud.base.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.drabenex.android.privatecloud.data.SystemConst;
import com.drabenex.android.privatecloud.tool.LogUtil;
import com.drabenex.android.privatecloud.tool.SharePrefs;
import com.drabenex.android.privatecloud.tool.TimeUtil;

import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Runs one HTTP request and retries up to three times; the callback fires once, with the success
 * or with the last attempt's error.
 */
public class NetFetcherImp implements Runnable {
	private static final String TAG = "NetTransferImp";
	INetCallback mCallback;
	// 以Post方式请求时的请求数据
	private Map<String, String> mParamMap;
	/**
	 * Full request address, set by setUrlparse and used as-is by both GET and POST.
	 */
	String mUrl;
	// 以Post方式请求
	private boolean isPost = false;

	/**
	 * Body of the last successful attempt; it is not cleared on failure, so an error callback
	 * receives null on a fresh instance or the body of an earlier success.
	 */
	String responseContent;
	/**
	 * Read timeout of 12 000 ms and connect timeout of 10 000 ms, applied to each new client in
	 * doGet and doPost.
	 */
	final int SocketTimeOut = 12 * 1000;
	final int ConnectTimeOut = 10 * 1000;

	/**
	 * 在主线程中分发错误码
	 */
	Handler mHandler = null;
	/**
	 * SharePrefs key for when the last timeout toast was shown; NewNetFetcher uses the same key,
	 * so both classes share one throttle.
	 */
	public final static String PRE_NET_ERROR_TIME = "pre_net_error_time";

	public void setParamter(String args) {

	}

	public void setParamter(Map<String, String> args) {
		// A null map becomes an empty one, so doPost then sends an empty form body instead of
		// failing.
		mParamMap = args == null ? new HashMap<String, String>() : args;
	}

	public void request() {

		// The no-argument Handler binds to the calling thread's Looper, so request() must be
		// called from a thread that has one, such as the main thread; it is created before the
		// worker starts so that sendErrorCode can find it.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				LogUtil.e(TAG, "Message: " + msg.what);

				/**
				 * 超时与连接超时，弹出提示信息
				 * 
				 */
				if (msg.what < -90 && SystemConst.appContext != null) {
					// Codes below -90 cover both values sendErrorCode posts, -99 and -101; when
					// appContext is null the message is only logged.
					doNetErrorAlert(SystemConst.appContext);
				}
			}
		};

		// Because run() executes on this new thread, the callback is also invoked there, not on
		// the Handler's thread.
		new Thread(this).start();
	}

	/**
	 * 弹出信息提示网络超时
	 * 
	 * 
	 * @param context
	 *            上下文
	 */
	private void doNetErrorAlert(Context context) {
		// A toast is shown only when the current time exceeds the stored one (default 0) by more
		// than 4000, and the stored value changes only when a toast shows; for example, stored
		// 10000 and current 13000 gives 3000, so no toast.
		long preTime = SharePrefs.get(context, PRE_NET_ERROR_TIME, 0l);
		long current = TimeUtil.getCurrentTime();
		if (current - preTime > 4000) {
			SharePrefs.set(context, PRE_NET_ERROR_TIME, current);
			Toast.makeText(context, "请求超时，请重试。", Toast.LENGTH_LONG).show();
		}
	}

	public void requestSync() {
		// Same retry loop on the caller's thread; mHandler stays null unless request() ran earlier
		// on this instance, so timeouts then produce no toast.
		run();
	}

	public void setCallBack(INetCallback callback) {
		mCallback = callback;
	}

	private void setUrl(String url) {
		mUrl = url;
	}

	public void setUrlparse(UrlParse parse) {
		// The ReqMsg value is replaced by its URL-encoded form (platform default charset), calling
		// remove and put on the caller's UrlParse, and the whole address is kept in mUrl; for
		// example, {"a":"b c"} becomes %7B%22a%22%3A%22b+c%22%7D.
		String objectStr = parse.getValue("ReqMsg");
		parse.removeValue("ReqMsg");
		parse.putValue("ReqMsg", URLEncoder.encode(objectStr));
		mUrl = parse.toString();
	}

	@Override
	public void run() {
		// mRetryFlag ends the loop on success; retryCount is incremented in finally, so every
		// attempt counts whatever happens.
		boolean mRetryFlag = true;
		int retryCount = 0;
		// At most 3 attempts. Only success stops the loop early; a timeout or another error is
		// tried again and reported only when the third attempt fails too.
		while (mRetryFlag && retryCount < 3) {
			try {
				LogUtil.v(TAG, mUrl);
				responseContent = doRequest();
				// The callback runs before mRetryFlag is cleared, so an exception thrown by the
				// callback lands in the generic catch and counts as a failed attempt, and the
				// request is sent again.
				doCallback(NetConst.ERROR_CODE_SUCCESS);
				LogUtil.v(TAG, String.valueOf(responseContent));
				mRetryFlag = false;
			} catch (SocketTimeoutException e) {
				LogUtil.e(TAG, "socket错误");
				// retryCount == 2 marks the third attempt; earlier socket timeouts retry
				// immediately without reporting anything.
				if (retryCount == 2) {
					doCallback(NetConst.ERROR_CODE_SOCKET_TIMEOUT);
					sendErrorCode(NetConst.ERROR_CODE_SOCKET_TIMEOUT);
				}

			} catch (HttpHostConnectException e) {
				LogUtil.v(TAG, "网络错误啊，错误啊，错误啊");
				try {
					// Waits 1.5 s before the next attempt; on the third failure this wait still
					// happens before the error callback.
					Thread.sleep(1500);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				e.printStackTrace();
				// Host-connect failures report -100 to the callback only and post nothing to the
				// Handler, so no toast appears.
				if (retryCount == 2)
					doCallback(NetConst.ERROR_CODE_ERROR);
			} catch (ConnectTimeoutException e) {
				LogUtil.e(TAG, "连接超时");
				if (retryCount == 2) {
					doCallback(NetConst.ERROR_CODE_TIMEOUT_ERROR);
					sendErrorCode(NetConst.ERROR_CODE_TIMEOUT_ERROR);
				}
			} catch (Exception e) {
				e.printStackTrace();
				LogUtil.e(TAG, e.getMessage());
				// Any other exception, including a null mParamMap in doPost, ends as -100 after
				// three attempts.
				if (retryCount == 2)
					doCallback(NetConst.ERROR_CODE_ERROR);
			} finally {
				retryCount++;
			}
		}

	}

	private void sendErrorCode(int err) {
		// mHandler is null when only requestSync or excute was used, so nothing is posted.
		if (mHandler != null) {
			mHandler.sendEmptyMessage(err);
		}
	}

	/**
	 * One attempt without retry or Handler; the callback gets 0 on success or -100 for any
	 * exception, on the calling thread.
	 */
	public void excute() {
		try {
			LogUtil.v(TAG, mUrl);
			responseContent = doRequest();
			excuteCallback(NetConst.ERROR_CODE_SUCCESS);
			LogUtil.v(TAG, String.valueOf(responseContent));
		} catch (Exception e) {
			excuteCallback(NetConst.ERROR_CODE_ERROR);
			e.printStackTrace();
			LogUtil.e(TAG, e.getMessage());
		}

	}

	/**
	 * Delivers the result to the callback on the current thread.
	 * 
	 * @param msg
	 */
	private void doCallback(int msg) {
		excuteCallback(msg);
	}

	private String doRequest() throws Exception {
		String rs;
		// POST is chosen only after setRequestType("POST"); otherwise the request is a GET.
		if (isPost) {
			rs = doPost();
		} else {
			rs = doGet();
		}
		return rs;
	}

	public String doGet() throws Exception {

		// mUrl must already carry all parameters, such as ReqMsg set through setUrlparse; each
		// call builds a new client, passes it to NetWorkUtil.setHttpClientProxy, and sets a 10 s
		// connect and 12 s read timeout, and any timeout exception goes on to run()'s catches.
		HttpGet get = new HttpGet(mUrl);
		DefaultHttpClient client = new DefaultHttpClient();
		HttpParams parms = client.getParams();
		NetWorkUtil.setHttpClientProxy(SystemConst.appContext, client);
		HttpConnectionParams.setConnectionTimeout(parms, ConnectTimeOut);
		HttpConnectionParams.setSoTimeout(parms, SocketTimeOut);
		HttpResponse httpResponse = client.execute(get);
		return EntityUtils.toString(httpResponse.getEntity());

	}

	String doPost() throws Exception {

		HttpPost httppost = new HttpPost(mUrl);
		httppost.setHeader("Content-Type",
				"application/x-www-form-urlencoded");

		// mParamMap must be set by setParamter(Map) first; if it is null this line throws, and
		// run() counts that as a failed attempt.
		Iterator<String> it = mParamMap.keySet().iterator();
		List<NameValuePair> list = new ArrayList<NameValuePair>();

		while (it.hasNext()) {
			String key = it.next();
			String value = mParamMap.get(key);
			LogUtil.v(TAG, key + ":" + value);
			list.add(new BasicNameValuePair(key, value));
		}

		// Pairs are sent as UTF-8 form data; for example, {q=a b&c} becomes q=a+b%26c.
		httppost.setEntity(new UrlEncodedFormEntity(list, "UTF-8"));

		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpParams parms = httpClient.getParams();
		NetWorkUtil.setHttpClientProxy(SystemConst.appContext, httpClient);
		HttpConnectionParams.setConnectionTimeout(parms, ConnectTimeOut);
		HttpConnectionParams.setSoTimeout(parms, SocketTimeOut);
		HttpResponse response = httpClient.execute(httppost);
		return EntityUtils.toString(response.getEntity());

	}

	public void setRequestType(String requestValue) {
		// The match ignores case; any other value, including null, selects GET.
		isPost = "POST".equalsIgnoreCase(requestValue);
	}

	protected void excuteCallback(int msg) {
		// With no callback registered, the result is silently dropped.
		if (mCallback != null) {
			mCallback.callback(msg, responseContent);
		}
	}
}
