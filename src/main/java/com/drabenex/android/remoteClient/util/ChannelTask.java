/*
 * Downloads a device's channel list in windows of channel numbers and hands each window to a
 * ChanCallback. getCriticalChanNum runs an AsyncTask that asks the RcAction cached in AppDelegate
 * for the lowest, highest and current channel numbers; its success callback stores that range and
 * calls getChanList. getChanList starts a GetChanListTask that builds a SQL query from the service
 * type, list type and window, sends it through RcAction, and delivers the rows on the UI thread.
 * mPartDownloadFinish allows one window download at a time, and Handler messages report blocking
 * during a download, failure and the end of the list.
 */
package com.drabenex.android.remoteClient.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.drabenex.android.remoteClient.callback.RcActionCallback;
import com.drabenex.android.remoteClient.struct.ChanInfo;
import com.drabenex.android.remoteClient.upnp.RcAction;
import com.drabenex.android.smartRC.R;

import java.util.ArrayList;

public class ChannelTask {
	private static final String TAG = "ChannelTask";
	
	private Context mContext = null;
	private Handler mHandler = null;
	private ChanListType mListType = null;
	private int mServiceType = 0;
	private String mUserCondition = "";//用户输入的查找条件
	private AppDelegate mAppDel = null;
	private RcAction mRcAction = null;//缓存的rcAction对象

	/**
	 * Set by the latest getChanList call and read by GetChanListTask.doInBackground to pick the
	 * query window.
	 */
	private GetLocation mGetLocation = GetLocation.GET_BELOW;
	private int mMinChanNum = 0;//最小号码的频道号
	private int mMaxChanNum = 0;//最大号码的频道号

	/**
	 * Cleared when a list download starts and set again on success, failure or update-finish;
	 * getChanList starts nothing while it is false.
	 */
	private boolean mPartDownloadFinish = true;// 部分频道列表下载完毕
	
	private final ChanCallback mCallback;
	
	/**
	 * Window widths: GET_ABOVE and GET_BELOW span 100 numbers on one side of the given number,
	 * GET_BOTH 50 below it and 100 above it.
	 */
	private static final int ONE_DOWNLOAD_NUM = 100;
	private static final int BOTH_DOWNLOAD_NUM = 50;
	private static final String SQL = "select * from srv_table where ";
	private static final String FILTER_ORDER_SQL = " order by chan_num ";
	private static final String FILTER_PARAM_SQL = " and skip = 0 ";
	
	public enum GetLocation{
		GET_BOTH,
		GET_ABOVE,
		GET_BELOW
	}
	
	public interface ChanCallback{
		void updateChanList(ArrayList<ChanInfo> chanList);
		void refreshBtnUpdate(boolean isEnable);
	}
	
	public enum ChanListType{
		NormalChan,//普通频道
		MgrChan//频道管理
	}
	
	/**
	 * context must be an Activity whose application is AppDelegate, since the tasks cast it to
	 * Activity and this line casts its application context.
	 */
	public ChannelTask(Context context, Handler handler, ChanCallback callback, ChanListType listType, int serviceType){
		Log.d(TAG, "ChannelTask.ChannelTask: listType = " + listType + " ,serviceType = " + serviceType);
		mContext = context;
		mHandler = handler;
		mCallback = callback;
		mListType = listType;
		mServiceType = serviceType;
		mAppDel = (AppDelegate)context.getApplicationContext();
	}
	
	/**
	 * For the input Tom's the condition becomes name like '%Tom''s%'; only service type 5 queries
	 * use it, so it must be set before such a query.
	 */
	public void setUserStr(String str){
		// 转义单引号,防止拼接SQL出错
		mUserCondition = " name like '%" + str.replace("'", "''") + "%'";
	}
	
	/**
	 * Must run before getChanList: it loads mRcAction from AppDelegate, and GetChanListTask sends
	 * nothing without it.
	 */
	public void getCriticalChanNum(){
		Log.d(TAG, "ChannelTask.getChanList.getCriticalChanNum");
		GetCriticalChanNumTask task = new GetCriticalChanNumTask();
		task.execute();

	}

	public void getChanList(GetLocation getLocation, int curChanNum){
		Log.d(TAG, "ChannelTask.getChanList.curMaxChanNum: " + curChanNum);
		Log.d(TAG, "ChannelTask.getChanList.mMinChanNum: " + mMinChanNum);
		mGetLocation = getLocation;
		// Every branch needs no download in progress; GET_ABOVE also needs channels below
		// curChanNum and GET_BELOW channels above it, while GET_BOTH has no range check.
		if(mGetLocation == GetLocation.GET_BOTH && mPartDownloadFinish){
			// 请求比当前频道前50个频道，本到后100个频道
			GetChanListTask task = new GetChanListTask();
			task.execute(curChanNum);
		}else if(mGetLocation == GetLocation.GET_ABOVE && mMinChanNum < curChanNum && mPartDownloadFinish){
			// 请求比当前频道前100个频道
			GetChanListTask task = new GetChanListTask();
			task.execute(curChanNum);
		}else if(mGetLocation == GetLocation.GET_BELOW && mMaxChanNum > curChanNum && mPartDownloadFinish){
			// 请求比当前频道后100个频道
			GetChanListTask task = new GetChanListTask();
			task.execute(curChanNum);
		}else if(mMaxChanNum <= curChanNum || mMinChanNum >= curChanNum){
			mHandler.sendEmptyMessage(4);// 没有更多频道可下载
		}
	}
	
	private class GetCriticalChanNumTask extends AsyncTask<Void, Integer, Void> implements RcActionCallback.GetChanNumCallback{

		@Override
		protected void onPreExecute() {
			Log.d(TAG, "ChannelTask.GetCriticalChanNumTask.onPreExecute");
			super.onPreExecute();
			mRcAction = mAppDel.getRcAction();	
			Log.d(TAG, "ChannelTask.GetCriticalChanNumTask.onPreExecute.getDecorView: " + ((Activity)mContext).getWindow().getDecorView());
			// The callback is attached only while the activity is alive; the range itself comes
			// back to the task that doInBackground hands with its request.
			if(mRcAction != null && ((Activity)mContext).getWindow().getDecorView() != null && !((Activity)mContext).isFinishing()){
			    mCallback.refreshBtnUpdate(false);
				mRcAction.setCallback(this);
			}
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			Log.d(TAG, "ChannelTask.GetCriticalChanNumTask.doInBackground");
			if(mRcAction != null){
				// The task is passed as the callback with the request, so get_channum_success or
				// get_channum_failed arrives here.
				mRcAction.getChanNumDetail(mServiceType, this);
			}
			return null;
		}
		
		@Override
		protected void onProgressUpdate(Integer... changeType) {
			super.onProgressUpdate(changeType);
			Log.d(TAG, "ChannelTask.GetCriticalChanNumTask.onProgressUpdate.isFinishing: " + ((Activity)mContext).isFinishing());
				if(!((Activity)mContext).isFinishing()){
				    mCallback.refreshBtnUpdate(true);
				}
				// Value 2 comes from get_channum_failed; the 3 published on success only
				// re-enables the refresh button.
				if(changeType[0] == 2){
				    //断开连接而导致的网络异常
				    Toast.makeText(mContext, mContext.getString(R.string.disconnect), Toast.LENGTH_SHORT).show();		    
				}
		}
		
		//获取频道号范围成功后的回调
		@Override
		public void get_channum_success(int minChanNum, int maxChanNum, int curChanNum, int curServiceType) {
			Log.d(TAG, "ChannelTask.get_channum_success.minChanNum : " + minChanNum);
			Log.d(TAG, "ChannelTask.get_channum_success.maxChanNum : " + maxChanNum);
			Log.d(TAG, "ChannelTask.get_channum_success.curChanNum : " + curChanNum);			
			Log.d(TAG, "ChannelTask.get_channum_success.curServiceType : " + curServiceType);
			mMinChanNum = minChanNum;
			mMaxChanNum = maxChanNum;
			// Service type 5, or a device showing another service type, starts at the lowest
			// channel: GET_BELOW with minChanNum - 1 keeps it inside the exclusive lower bound, so
			// a minimum of 1 queries channels 1 to 99. Otherwise the window surrounds the current
			// channel.
			if(mServiceType != 5  && mServiceType == curServiceType){
				getChanList(GetLocation.GET_BOTH, curChanNum);
			}else{
				getChanList(GetLocation.GET_BELOW, minChanNum - 1);
			}		

			publishProgress(3);
		}

		@Override
		public void get_channum_failed() {
			Log.d(TAG, "ChannelTask.get_channum_failed");			
			publishProgress(2);//连接不成功,说明tv没有连接
		}
		
	}
	
	private class GetChanListTask extends AsyncTask<Integer, Void, Void> implements RcActionCallback.GetChanListCallback{

		@Override
		protected void onPreExecute() {
			Log.d(TAG, "ChannelTask.GetChanListTask.onPreExecute.mCallback : " + mCallback);
			super.onPreExecute();
			if (mRcAction != null) {
				// Cleared only when a request will be sent, so a missing RcAction does not block
				// later getChanList calls.
				mPartDownloadFinish = false;
				// 下载频道列表时阻塞消息
				mHandler.sendEmptyMessage(7);
				mRcAction.setCallback(this);
			}
		}
	
		@Override
		protected Void doInBackground(Integer... params) {
			Log.d(TAG, "ChannelTask.GetChanListTask.doInBackground: mGetLocation = " + mGetLocation);
			if(mRcAction != null){
				int max = 0;
				int min = 0;
				String sql = "";
				if(mGetLocation == GetLocation.GET_BOTH){
					// Both bounds are exclusive in the query: curChanNum 200 gives min 150 and max
					// 300, so channels 151 to 299; GET_ABOVE from 200 gives 101 to 199, GET_BELOW
					// 201 to 299.
					min = params[0] - BOTH_DOWNLOAD_NUM;
					max = params[0] + ONE_DOWNLOAD_NUM;
				}else if(mGetLocation == GetLocation.GET_ABOVE){
					min = params[0] - ONE_DOWNLOAD_NUM;
					max = params[0];
				}else if(mGetLocation == GetLocation.GET_BELOW){
					min = params[0];
					max = params[0] + ONE_DOWNLOAD_NUM;
				}			
				switch (mServiceType){
				case 1:
					sql = SQL + "chan_num <"+ max +" and  chan_num > " + min + " and service_type = " + 1 + " ";
					break;
				case 2:
					sql = SQL + "chan_num <"+ max +" and  chan_num > " + min + " and service_type = " + 2 + " ";
					break;
				case 3:
					// The HD listing has only a lower bound, so it fetches every HD channel above
					// the given number.
					sql = SQL + " chan_num > " + params[0] + " and" +
							" (hd = 1 or hd = 2)";
					break;
				case 5:
					// The search joins the user's name condition with the satellite filter and is
					// neither windowed by channel number nor ordered.
					sql = SQL + mUserCondition + satSelSQL();
					Log.d(TAG, "ChannelTask.GetChanListTask.doInBackground.SQL: " + sql);
					break;
				}

				// Normal lists leave out rows flagged skip; the management list shows them all.
				if(mListType == ChanListType.NormalChan){
					sql += FILTER_PARAM_SQL;
				}
				if(mServiceType == 1 || mServiceType == 2 
						|| mServiceType == 3){
					sql += FILTER_ORDER_SQL;
				}

				Log.d(TAG, "ChannelTask.getChannelList.str:" + sql);
				mRcAction.getChannelList(true, sql, this);
			}
			return null;
		}
		
		//获取频道列表成功后的回调,将列表交给mCallback更新
		@Override
		public void get_chanlist_success(ArrayList<ChanInfo> chanList) {
			Log.d(TAG, "ChannelTask.GetChanListTask.get_chanlist_success");
			for(ChanInfo ci: chanList){
				Log.d(TAG, "ChannelTask.get_chanlist_success,number:"+ci.chan_num+" name:" + ci.name);
			}
			// The lists that mCallback fills belong to its views, so they change on the main
			// thread, from a copy: the parser clears its list once this returns.
			final ArrayList<ChanInfo> list = new ArrayList<ChanInfo>(chanList);
			((Activity)mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mCallback.updateChanList(list);
			
					// Set only after the views are updated, so the next getChanList can start a
					// new window.
					mPartDownloadFinish = true;

					int size = list.size();
					// The end is reached when the last row holds the highest channel number.
					if(size > 0 && mMaxChanNum <= list.get(size - 1).chan_num){
						mHandler.sendEmptyMessage(4);
					}
				}
			});
		}

		@Override
		public void get_chanlist_updatefinish() {
			// Releases the download gate at once, without touching any list.
			mPartDownloadFinish = true;
		}

		@Override
		public void get_chanlist_failed() {
			Log.d(TAG, "ChannelTask.GetChanListTask.get_chanlist_failed");
			mHandler.sendEmptyMessage(6);
			mPartDownloadFinish = true;
		}
		
	}
	
	private String satSelSQL(){
		// A stored -1 or a missing key shows all satellites; any other value limits rows to that
		// satellite id.
		SharedPreferences satPreferences = mContext.getSharedPreferences("sat_selected_info", 0);
		int satSelected = satPreferences.getInt("sat_selected_key", -1);
		String filter = "";
		if(satSelected == -1){
			// 显示所有卫星
		}else{
			// 显示所选卫星
			filter = " and db_sat_para_id = " + satSelected;
		}
		return filter;
	}

}
