/*
 * Runs file downloads with one AsyncTask per URL and keeps their state in the download_t table
 * through DownTable. startDownload builds a DownAsyTask, which creates the receive folder, inserts
 * the row with status 1 and wraps a Downloader, then executes it. The task is kept in a map keyed
 * by UrlPath, so later pause, resume, handler and cancel calls can find it. Pausing sets the row
 * to 3 and resuming sets it back to 1. When a task finishes uncancelled it drops its map entry,
 * writes 2 for OK or 3 for ERROR and broadcasts REFRESH_DOWNLOADLIST_FRAGMENT.
 */
package com.drabenex.android.privatecloud.ui.activity.download.helper;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.dbin.afinalbitmap.core.AsyncTask;
import com.drabenex.android.privatecloud.bean.FileBean;
import com.drabenex.android.privatecloud.data.SystemConst;
import com.drabenex.android.privatecloud.tool.LogUtil;
import com.drabenex.android.privatecloud.tool.StringUtil;
import com.drabenex.android.smartRC.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DownHelper {
	/**
	 * Single shared instance; create is synchronized so two concurrent first callers cannot build
	 * two.
	 */
	private static DownHelper mDownHelper;
	Context mContext;
	/**
	 * Tasks by UrlPath; a key is present from start until the task finishes uncancelled or is
	 * cancelled.
	 */
	private Map<String, DownAsyTask> map = new HashMap<String, DownAsyTask>();
	/**
	 * Collects every bean whose download was started; cancelTask and CancelAllJob leave it
	 * unchanged.
	 */
	private List<FileBean> DownList = new ArrayList<FileBean>();
	private static final String TAG = null;
	
	private DownHelper(Context ctx) {
		mContext = ctx;
		init();
	}

	/**
	 * The ctx argument is not used; the instance is built on SystemConst.appContext, so it does
	 * not hold a caller's Activity.
	 */
	public synchronized static DownHelper create(Context ctx) {
		if (mDownHelper == null)
			mDownHelper = new DownHelper(SystemConst.appContext);
		return mDownHelper;
	}

	private void init() {
		map = new HashMap<String, DownAsyTask>();
	}

	public void startDownload(FileBean bean) {

		// A URL already in the map is ignored, so calling twice for the same file runs one
		// download.
		DownAsyTask downloader = map.get(bean.UrlPath);

		if (downloader == null) {
			// Building the task already inserts the table row; the handler starts null until
			// SetHandler is called, and doInBackground ignores the empty execute argument.
			downloader = new DownAsyTask(mContext, null, bean);

			map.put(bean.UrlPath, downloader);
			DownList.add(bean);
			downloader.execute("");
		}
	}

	public DownAsyTask getItem(String urlstr) {
		if(map == null){
			return null;
		}
		return map.get(urlstr);
	}
	
	public void SetHandler(Handler mHandler,String urlPath){
		DownAsyTask item=getItem(urlPath);
		if (item != null) {
			item.setHandler(mHandler);
		}
	}

	/**
	 * value true pauses and marks the row 3, false resumes and marks it 1; an unknown URL changes
	 * nothing, not even the row.
	 */
	public void setPauseTask(String urlstr, boolean value) {
		DownAsyTask mDownloader = getItem(urlstr);
		if (mDownloader != null) {
			if (!value) {
				mDownloader.onResume();
				DownTable.setLoadStatus(mContext, urlstr, 1);
			} else {
				mDownloader.onPause();
				DownTable.setLoadStatus(mContext, urlstr, 3);
			}
		}
	}
	
	public void cancelTask(Context context, String filePath) {
		DownAsyTask workerTask = getItem(filePath);
		if (workerTask != null) {
			LogUtil.e(TAG, "取消任务");
			workerTask.onDelete();
			// not interrupted, so the downloader still removes its partial file
			workerTask.cancel(false);
			map.remove(filePath);
		}
		
		// The row is deleted even when no task was found, so a finished or stale entry is still
		// cleared; the broadcast goes out only when a row was removed.
		int c = DownTable.deleUpRecoder(context,filePath);
		if(c > 0){
			context.sendBroadcast(new Intent(SystemConst.REFRESH_DOWNLOADLIST_FRAGMENT));
		}
	}

	/**
	 * After this runs the map is empty, so later downloads start afresh.
	 */
	public void CancelAllJob() {
		if (map == null)
			return;
		// Entries are read but not removed while iterating; init replaces the whole map at the
		// end.
		Iterator<Map.Entry<String, DownAsyTask>> itr = map.entrySet().iterator();

		while (itr.hasNext()) {
			Map.Entry<String, DownAsyTask> entry = itr.next();
			DownAsyTask task = entry.getValue();

			if (task != null) {
				FileBean bean = task.getBean();
				if (bean != null) {
					int c = DownTable.deleUpRecoder(mContext, bean.UrlPath);
					if (c > 0) {
						mContext.sendBroadcast(new Intent(
								SystemConst.REFRESH_DOWNLOADLIST_FRAGMENT));
					}
				}
				task.onDelete();
				task.cancel(true);
			}

		}


		
		// Also removes rows with no task in the map, as long as their status is not 2, so finished
		// downloads stay listed.
		DownTable.deleAllDoingJob();
		init();

	}

	private class DownAsyTask extends AsyncTask<String, Integer, String> {
		/**
		 * Passed to Downloader as its thread count.
		 */
		int threadcount = 1;

		Downloader downloader;
		Context mCtx;
		FileBean mBean;

		public DownAsyTask(Context context, Handler handler, FileBean bean) {
			mCtx = context;
			mBean = bean;
			FileSaveUtil.CreateSystemFile();
			// Only the last path part of FileName is kept, e.g. "docs/a.pdf" becomes the receiver
			// path plus "/a.pdf"; String.valueOf turns a null name into "null".
			String localfile = SystemConst.SDcard_Receiver_File_Path + "/"
					+ new File(String.valueOf(mBean.FileName)).getName();
			downloader = new Downloader(mBean.UrlPath, localfile, threadcount,
					mContext, handler,bean.TotalSize);
			
			// insertUpInfo uses replace keyed on file name, so restarting the same file resets its
			// row to status 1.
			DownTable.insertUpInfo(context, mBean);
		}

		public void onPause() {
			if (downloader != null) {
				downloader.pause();
			}
		}
		
		public FileBean getBean(){
			return mBean;
		}

		public void onResume() {
			if (downloader != null) {
				downloader.reset();
			}

		}

		public void onDelete() {
			if (downloader != null) {
				downloader.delete(mBean.UrlPath);
			}
		}
		
		public void setHandler(Handler handler){
			if (downloader != null) {
				downloader.setHandler(handler);
			}		
		}

		@Override
		protected String doInBackground(String... arg0) {
			// Any exception from fetching info or downloading becomes ERROR instead of ending the
			// worker.
			try {
				downloader.getDownloaderInfors();
				downloader.download();
				return "OK";
			} catch (Exception e) {
				e.printStackTrace();
				return "ERROR";
			}
		}

		/**
		 * A cancelled task counts as ERROR, which shows no toast. "OK" removes the map entry and
		 * marks the row done; a failed download leaves the map, so it can be started again, and
		 * its row is marked stopped.
		 */
		@Override
		protected void onPostExecute(String result) {
			if (isCancelled())
				result = "ERROR";
			System.out.println("result: " + result);

			if (StringUtil.isEmpty(result)) {
				Toast.makeText(mCtx, R.string.up_load_error, Toast.LENGTH_SHORT)
						.show();
			} else if (!result.equals("ERROR")) {
				if (result.equals("OK")) {
					map.remove(mBean.UrlPath);
					DownTable.setLoadStatus(mCtx, mBean.UrlPath, 2);
					mCtx.sendBroadcast(new Intent(SystemConst.REFRESH_DOWNLOADLIST_FRAGMENT));
				}
				Toast.makeText(mCtx, result, Toast.LENGTH_SHORT).show();

			} else if (!isCancelled()) {
				map.remove(mBean.UrlPath);
				DownTable.setLoadStatus(mCtx, mBean.UrlPath, 3);
				mCtx.sendBroadcast(new Intent(SystemConst.REFRESH_DOWNLOADLIST_FRAGMENT));
				Toast.makeText(mCtx, R.string.up_load_error, Toast.LENGTH_SHORT).show();
			}

		}

		@Override
		protected void onCancelled() {
			System.out.println("cancle");

		}

	}
	
	
	/**
	 * Returns the live list, not a copy, so callers see later additions.
	 */
	public List<FileBean> getList(){
		return DownList;
	}
}
