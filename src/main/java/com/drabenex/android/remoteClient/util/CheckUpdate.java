/*
 * Checks in the background whether a newer release of the app is listed on its store page and, if
 * so, offers the update. The constructor reads the installed versionName, and doInBackground
 * fetches the page and scrapes the listed version. The outcome goes through publishProgress as one
 * of three codes, which onProgressUpdate turns into the update dialog, a toast or a hidden marker
 * view on the UI thread. The progress dialog and the toasts appear only when the user started the
 * check, and onPostExecute closes the dialog at the end. Choosing to update in the dialog calls
 * back into confirm_to_update, which opens the store listing.
 */
package com.drabenex.android.remoteClient.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.drabenex.android.remoteClient.callback.NesTVCallback;
import com.drabenex.android.remoteClient.gui.NesTVDialog;
import com.drabenex.android.smartRC.R;
import com.drabenex.smartrc.util.DialogType;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class CheckUpdate extends AsyncTask<Void, Integer, Void> implements NesTVCallback.UpdateConfirmCallback {
	private static final String TAG = "CheckUpdate";
	/**
	 * Codes passed from doInBackground to onProgressUpdate; REQUEST_TIMEOUT covers any protocol or
	 * I/O failure, not only a timeout.
	 */
	private static final int NO_UPDATE = 0;
	private static final int UPDATE_VERSION = 1;
	private static final int REQUEST_TIMEOUT = 2;
	private int mWidth = 0;
	private int mHeight = 0;
	private Context mContext = null;
	private View mIconTag = null; // remind user whether need to update latest version
	private ProgressDialog mProgressDialog = null;
	/**
	 * Version scraped from the page, always stored with a leading V; stays null when no line
	 * matched.
	 */
	private String mNewVersion = null;
	/**
	 * versionName of the installed package, or null if the package lookup failed.
	 */
	private String mOldVersion = null;
	private boolean mIsUserTrigger = false;

	public CheckUpdate(Context context, View iconTag, boolean usertrigger, int width, int height) {
		mContext = context;
		mIconTag = iconTag;
		mIsUserTrigger = usertrigger;
		mWidth = width;
		mHeight = height;
		mProgressDialog = new ProgressDialog(context);

		// Needs mContext, so it must come after that field is set; the installed version is read
		// once per task.
		mOldVersion = getCurrentVersion();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Automatic checks stay silent, so the dialog shows only for a user-started check;
		// touching outside closes it without stopping the task.
		if (null != mProgressDialog && mIsUserTrigger) {
			mProgressDialog.setMessage(mContext.getString(R.string.loading_new_version));
			mProgressDialog.setCanceledOnTouchOutside(true);
			mProgressDialog.show();
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		String uri = "https://play.google.com/store/apps/details?id=com.drabenex.android.smartRC";
		HttpPost request = new HttpPost(uri);

		//add http parameters info
		HttpClient client = AndroidHttpClient.newInstance("android");
		HttpParams param = client.getParams();
		// Connecting and each socket read give up after 3000 ms, which surfaces as an IOException
		// and so as REQUEST_TIMEOUT.
		HttpConnectionParams.setConnectionTimeout(param, 3000);
		HttpConnectionParams.setSoTimeout(param, 3000);
		BufferedReader reader = null;
		Pattern pattern1 = null;
		Pattern pattern2 = null;
		String modify = null;
		try {
			HttpResponse reponse = client.execute(request);
			reader = new BufferedReader(new InputStreamReader(reponse.getEntity().getContent()));
			// The first pattern keeps a version that already starts with V; the second takes a
			// bare number such as 2.3, which the else branch turns into V2.3. \W* skips the
			// quotes, colon, spaces or tag characters between the key and the value.
			pattern1 = Pattern.compile("\"softwareVersion\"\\W*(V[\\d\\.]+)");
			pattern2 = Pattern.compile("\"softwareVersion\"\\W*([\\d\\.]+)");
			// Every line is scanned to the end of the page, so when several lines match, the last
			// match wins.
			while(null != (modify = reader.readLine())) {
				Matcher m1 = pattern1.matcher(modify);
				Matcher m2 = pattern2.matcher(modify);
				if (m1.find()) {
					mNewVersion = m1.group(1);
				} else if(m2.find()){
					mNewVersion = new StringBuilder().append("V").append(m2.group(1)).toString();
				}
			}
			
			Log.d(TAG, "CheckUpdate.doInBackground.mNewVersion:" + mNewVersion);
			Log.d(TAG, "CheckUpdate.doInBackground.mOldVersion:" + mOldVersion);
			
			// Versions are compared part by part as numbers, so "V1.10" is above "V1.9". An update
			// is offered only when both versions are known and the scraped one is higher.
			if (mNewVersion != null && mOldVersion != null && compareVersion(mNewVersion, mOldVersion) > 0) {
				publishProgress(UPDATE_VERSION);
			} else {
				publishProgress(NO_UPDATE);
			}
		} catch (ClientProtocolException e) {
			Log.d(TAG, "CheckUpdate.doInBackground.ClientProtocolException : " + e.toString());
			publishProgress(REQUEST_TIMEOUT);
			e.printStackTrace();
		} catch (IOException e) {
			Log.d(TAG, "CheckUpdate.doInBackground.IOException : " + e.toString());
			publishProgress(REQUEST_TIMEOUT);
			e.printStackTrace();
		} finally {
			// Cleanup runs on every path: the connection manager is shut down, and then the client
			// and reader are closed. A failure here publishes REQUEST_TIMEOUT as well, after the
			// earlier result was already published.
			try {
				if (client != null) {
					client.getConnectionManager().shutdown();
					((AndroidHttpClient) client).close();
				}
				if (null != reader) {
					reader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				publishProgress(REQUEST_TIMEOUT);
			}
		}

		return null;
	}

	/** Compares dotted versions such as V1.10 and V1.9 part by part as numbers. */
	private static int compareVersion(String a, String b) {
		// Everything but digits and dots is stripped first, so V1.10 and V1.9 become [1, 10] and
		// [1, 9]. The second parts give 10 - 9 = 1, a positive result.
		String[] x = a.replaceAll("[^0-9.]", "").split("\\."), y = b.replaceAll("[^0-9.]", "").split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			// A missing or empty part counts as 0, so 1.2 and 1.2.0 compare equal and the method
			// returns 0.
			int d = (i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0) - (i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		// Runs on the UI thread. The dialog needs mContext cast to Activity, so the task must be
		// built with an Activity whenever an update may be found; the dialog gets this task as its
		// confirm callback.
		if (values[0] == UPDATE_VERSION) {
			mIconTag.setVisibility(View.VISIBLE);
			NesTVDialog popup5 = new NesTVDialog(
					(Activity)mContext,
					this,
					DialogType.UpdateNewVersion,
					mWidth,
					mHeight,
					null);
			popup5.show();
		} else if (values[0] == NO_UPDATE) {
			mIconTag.setVisibility(View.GONE);
			if (mIsUserTrigger)
				Toast.makeText(mContext, mContext.getString(R.string.lastest_version_alter), Toast.LENGTH_SHORT).show();
		} else if (mIsUserTrigger) {
			// Failures stay silent for automatic checks; only a user-started check hides the
			// marker and shows the timeout toast.
			mIconTag.setVisibility(View.GONE);
			Toast.makeText(mContext, mContext.getString(R.string.request_timeout), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		Log.d(TAG, "CheckUpdate.onPostExecute.result:" + result);
		// Dismissed once doInBackground returns, whether or not it was ever shown.
		if( null != mProgressDialog ) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	public void confirm_to_update() {
		Intent marketIntent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("https://play.google.com/store/apps/details?id=com.drabenex.android.smartRC"));
		// Pins the view intent to the store app's activity instead of letting the system choose a
		// handler; FLAG_ACTIVITY_NEW_TASK lets it start even when mContext is not an Activity.
		marketIntent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
		marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//Intent传递模式
		mContext.startActivity(marketIntent); 
	}

	/**
	 * 获取版本号
	 * @return 当前应用的版本号
	 */
	public String getCurrentVersion(){
		// Stays null when the package lookup fails, and a null installed version means
		// doInBackground never offers an update.
		String version = null;
		try {
			PackageManager manager = mContext.getPackageManager();
			PackageInfo info = manager.getPackageInfo(mContext.getPackageName(), 0);
			version = info.versionName;
			Log.d(TAG, "CheckUpdate.versionName:" + version);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return version;
	}
}
