/*
 * Fetches the box's stream port through RcAction and turns ChanInfo records into PlayInfo objects
 * whose URLs point at that port on the selected device's host. statGetStreamPortFromBox must run
 * first: its task stores the port in mStreamPort and then fires OnGetStreamPortListener, and
 * getPlayInfo returns null until a success has arrived. The host is read once, at construction,
 * from the AppDelegate's DeviceItem and stays empty if no device item is set.
 */
package com.drabenex.android.remoteClient.struct;

import android.os.AsyncTask;
import android.util.Log;

import com.drabenex.android.remoteClient.callback.RcActionCallback;
import com.drabenex.android.remoteClient.upnp.RcAction;
import com.drabenex.android.remoteClient.util.AppDelegate;
import com.drabenex.android.remoteClient.util.PlayInfo;

import java.util.ArrayList;

public class GetPlayInfo{
	private static final String TAG="GetPlayInfo";
	private RcAction mRcAction=null;
	private String mIp="";
	/**
	 * -1 means no port is known, both before the first reply and after a failed one; getPlayInfo
	 * checks for a value of at least 0.
	 */
	private int mStreamPort=-1;
	public static final String CUR_PLAY_INFO_KEY="cur_play_info_key";
	public static final String PLAY_LIST_KEY="play_list_key";
	
	public interface OnGetStreamPortListener
	{
		public void onGetStreamPortFinish();
	}
	private OnGetStreamPortListener onGetStreamPortListener;
	
	public GetPlayInfo(AppDelegate appDel){
		mRcAction=appDel.getRcAction();
		DeviceItem deviceItem=appDel.getDeviceItem();
		if(deviceItem!=null){
			mIp=deviceItem.getHost();
		}
	}
	
	/**
	 * Does nothing when the delegate had no RcAction, and the listener is then never called.
	 */
	public void statGetStreamPortFromBox() {
		if (mRcAction != null) {
			new GetStreamPortTask().execute();
		}
	}
	
	public int statGetStreamPortFromBox1() {
		return mStreamPort;
	}
	
	private class GetStreamPortTask extends AsyncTask<Void, Void, Void> implements RcActionCallback.GetStreamPortCallback
	{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(mRcAction!=null){
				// Registering here, on the UI thread before doInBackground runs, makes this task
				// the receiver of the getStreamPort reply.
				mRcAction.setCallback(GetStreamPortTask.this);
			}
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			if(mRcAction!=null){
				mRcAction.getStreamPort();
			}
			return null;
		}

		@Override
		public void get_streamport_success(int port) {
			Log.d(TAG, "GetPlayInfo.port: " + port);
			mStreamPort=port;
			// The listener is notified on both success and failure, so it must read
			// statGetStreamPortFromBox1 to tell the two apart.
			if (getOnGetStreamPortListener() != null) {
				onGetStreamPortListener.onGetStreamPortFinish();
			}
		}

		@Override
		public void get_streamport_failed() {
			mStreamPort=-1;
			if (getOnGetStreamPortListener() != null) {
				onGetStreamPortListener.onGetStreamPortFinish();
			}
		}
	}
	
	public PlayInfo getPlayInfo(ChanInfo info)
	{
		PlayInfo playInfo = null;
		String[] aud_langs = null;
		String[] aud_fmts = null;
		String[] aud_pids = null;
		String[] streamUrlArray = null;
		String curPath = null;

		Log.d(TAG, "GetPlayInfo.mStreamPort:" + mStreamPort);
		Log.d(TAG, "GetPlayInfo.info = " + info);
		try {
			if (mStreamPort >= 0) {
				// An empty aud_langs still splits into one empty word, so one URL is built. If
				// aud_pids has fewer words than aud_langs, or info is null, the exception is
				// logged and null is returned.
				aud_langs = info.aud_langs.split(" ");
				aud_fmts = info.aud_fmts.split(" ");
				aud_pids = info.aud_pids.split(" ");

				streamUrlArray = new String[aud_langs.length];

				// one stream URL per audio track
				for (int i = 0; i < aud_langs.length; i++) {

					String curPid = info.vid_pid + "." + aud_pids[i] + "."
							+ info.pcr_pid + "." + info.pmt_pid;
					curPath = "http://" + mIp + ":" + mStreamPort + "/prog/"
							+ curPid;
					Log.d(TAG, "url_" + i + ": " + curPath);
					streamUrlArray[i] = curPath;
				}

				Log.d(TAG, "GetPlayInfo.getPlayInfo.curPath : "+ streamUrlArray[0]);

				playInfo = new PlayInfo(info.db_id, info.chan_num, info.name,
						streamUrlArray, aud_langs, aud_fmts, 0, 0,
						info.service_type, mStreamPort,info.db_ts_id,info.db_sat_para_id,info.scrambled_flag);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, "GetPlayInfo.getPlayInfo exception msg:" + e.toString());
		}
		Log.d(TAG, "GetPlayInfo.getPlayInfo playInfo = " + playInfo);
		return playInfo;
	}

	
	public ArrayList<PlayInfo> getPlayList(ArrayList<ChanInfo> chan_list) {

		ArrayList<PlayInfo> playList = new ArrayList<PlayInfo>();
		for (ChanInfo info : chan_list) {
			// Keeps one entry per channel in the same order, adding null wherever getPlayInfo
			// could not build a PlayInfo.
			playList.add(getPlayInfo(info));
		}
		return playList;

	}

	public OnGetStreamPortListener getOnGetStreamPortListener() {
		return onGetStreamPortListener;
	}

	public void setOnGetStreamPortListener(OnGetStreamPortListener onListener) {
		onGetStreamPortListener = onListener;
	}

}
