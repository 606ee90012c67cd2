/*
 * Fetches the EPG list for a channel and day through the app's shared RcAction and passes the
 * results back to the screen that configured it. One lazily created instance holds the handler,
 * callback and RcAction set by setParameter, which must run before getEPGList. Each request runs
 * in a new GetEPGTask that registers itself as the RcAction callback. Start, finish and failure
 * then arrive as handler messages, while the list itself goes straight to EpgCallback.
 */
package com.drabenex.android.remoteClient.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.drabenex.android.remoteClient.callback.RcActionCallback;
import com.drabenex.android.remoteClient.struct.EPGInfo;
import com.drabenex.android.remoteClient.upnp.RcAction;

import java.util.ArrayList;

public class EpgTask {

	public interface EpgCallback {
		public void updateEpgList(ArrayList<EPGInfo> epgList);
	}

	private class GetEPGTask extends AsyncTask<Integer, Void, Void> implements RcActionCallback.GetEPGListCallback {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Log.d(TAG, "EpgTask.onPreExecute");
			if (null != mRcAction) {
				// start of EPG list update
				mHandler.sendEmptyMessage(10);
				// Registered before doInBackground asks for the list, so the result callbacks
				// reach this task.
				mRcAction.setCallback(this);
			}
		}

		@Override
		protected Void doInBackground(Integer... params) {
			Log.d(TAG, "EpgTask.doInBackground");
			if (null != mRcAction) {
				// Needs at least two values, the channel db_id and the day; fewer throws
				// ArrayIndexOutOfBoundsException.
				mRcAction.getEPGList(true, params[0], params[1]);
			}
			return null;
		}

		@Override
		public void get_epglist_updatefinish() {
			if (null != mHandler) {
				// EPG list update finished
				mHandler.sendEmptyMessage(11);
			}
		}

		@Override
		public void get_epglist_success(ArrayList<EPGInfo> epgList) {
			Log.d(TAG, "EpgTask.get_epglist_success.epgList.size " + epgList.size());
			for (EPGInfo in: epgList) {
				Log.d(TAG, "EpgTask.get_epglist_success.in " + in.name);
			}
			// The list is handed to the screen directly, not through mHandler like the status
			// messages.
			if( null != mCallback ) {
				mCallback.updateEpgList(epgList);
			}
		}

		@Override
		public void get_epglist_failed() {
			Log.d(TAG, "EpgTask.onUpdateEPGList.get_epglist_failed");
			if (null != mHandler) {
				// EPG list update failed
				mHandler.sendEmptyMessage(13);
			}
		}
	}

	private static final String TAG = "EpgTask";
	private Handler mHandler = null;
	private EpgCallback mCallback = null;
	private AppDelegate mAppDel = null;
	private RcAction mRcAction = null;
	private static EpgTask mInstance = null;

	private EpgTask() {

	}

	public static EpgTask getInstance() {
		if (mInstance == null) {
			mInstance = new EpgTask();
		}
		return mInstance;
	}

	/**
	 * Takes the channel db_id and the day, which are passed on to getEPGList.
	 */
	public void getEPGList(Integer... value) {
		GetEPGTask task = new GetEPGTask();
		task.execute(value);
	}

	public void setParameter(Context context) {
		// The context must implement Handler.Callback and EpgCallback and have an AppDelegate as
		// its application context, or a ClassCastException is thrown. The handler is bound to the
		// looper of the calling thread.
		mHandler = new Handler((Handler.Callback)context);
		mAppDel = (AppDelegate) context.getApplicationContext();
		mRcAction = mAppDel.getRcAction();
		mCallback = (EpgCallback)context;
	}
}
