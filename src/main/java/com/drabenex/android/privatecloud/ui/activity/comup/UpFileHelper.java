/*
 * Uploads local files to a server as multipart HTTP POSTs through one shared instance, running up
 * to five uploads at once on its own thread pool. UpFile checks that the file exists, takes the
 * name after the last slash and builds an HttpMultipartPost, whose constructor writes an UpTable
 * row at status 1. The task is stored in mMap under its file path and run on mExecutor. Callers
 * use that same path to pause it, cancel it or attach a Handler for progress messages. On a reply
 * whose Code is 0, the task leaves mMap, marks its row status 2 and broadcasts
 * REFRESH_UPLIST_FRAGMENT.
 */
package com.drabenex.android.privatecloud.ui.activity.comup;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.dbin.afinalbitmap.core.AsyncTask;
import com.drabenex.android.privatecloud.bean.FileBean;
import com.drabenex.android.privatecloud.data.SystemConst;
import com.drabenex.android.privatecloud.data.UserSessionManager;
import com.drabenex.android.privatecloud.tool.LogUtil;
import com.drabenex.android.privatecloud.tool.MMAlert;
import com.drabenex.android.privatecloud.tool.StringUtil;
import com.drabenex.android.smartRC.R;

import java.io.File;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UpFileHelper {
	private final static String TAG="UpFileHelper";
	/**
	 * Single shared instance; create builds it on the first call and returns it from then on.
	 */
	private static UpFileHelper mUpHelper;
	Dialog dlg;
	
	int mThreadCount=5;
	private ExecutorService mExecutor;
	private final Object mPauseWorkLock = new Object();
	private boolean mPauseWork = false;
	private Context mContext;
	/**
	 * Tasks that are running or queued, keyed by full file path; CancelAllJob sets it to null, and
	 * upFile and getTask both cope with that.
	 */
	Map<String,HttpMultipartPost> mMap=new HashMap<String,HttpMultipartPost>();
	/**
	 * Synchronized, so two threads calling it first cannot build two helpers; it keeps the
	 * application context rather than the caller's.
	 */
	public static synchronized UpFileHelper create(Context ctx){
		if (mUpHelper==null) {
			mUpHelper=new UpFileHelper(ctx.getApplicationContext());
		}
		return mUpHelper;
	}
	private UpFileHelper(Context context) {
		mContext=context;
		init();
	}
	/**
	 * On the constructor's call mMap is already set by its field initializer, so the null check
	 * only matters after CancelAllJob has cleared it.
	 */
	public void init(){
		mExecutor = Executors.newFixedThreadPool(mThreadCount, mThreadFactory);
		if(mMap==null){
			mMap=new HashMap<String,HttpMultipartPost>();
		}
	}
	/**
	 * Shared by every pool thread; each one runs one step below normal priority.
	 */
	private static final ThreadFactory mThreadFactory=new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread=new Thread(r);
			thread.setPriority(Thread.NORM_PRIORITY-1);
			return thread;
		}
	};
	/**
	 * A missing file only shows a toast: no task is made and no table row is written.
	 */
	public void UpFile(String parentPath,String filePath,String url) {
		final File file = new File(filePath);
		if (file.exists()) {
			String fileName=getFileNameByPath(filePath);
			upFile(fileName,parentPath,filePath, url);
		} else
			Toast.makeText(mContext, "file not exists", Toast.LENGTH_LONG).show();
		
	}
	/**
	 * Takes the text after the last '/'. For "/sdcard/a/b.txt", pos is 9 and len is 15, giving
	 * "b.txt"; a path with no slash, or one ending in '/', gives "".
	 */
	private String getFileNameByPath(String filePath){
		String fileName="";
		int pos = filePath.lastIndexOf("/");
		int len=filePath.length();
		if(pos<0||pos>=len-1){
			return fileName;
		}else{
			fileName=filePath.substring(pos+1,len);
		}
		return fileName;
	}
	/**
	 * A second upload of the same path replaces the map entry, so getTask, pause and cancel then
	 * reach only the newer task.
	 */
	private void upFile( String fileName, String parentPath, String filePath,String url) {
		HttpMultipartPost task = new HttpMultipartPost(mContext, fileName,parentPath, filePath, url);
		if (mMap == null)
			mMap = new HashMap<String, UpFileHelper.HttpMultipartPost>();
		mMap.put(filePath, task);
		task.executeOnExecutor(mExecutor,filePath);
	}
	
	/**
	 * Returns null when no task is stored for the path or after CancelAllJob has cleared the map.
	 */
	public HttpMultipartPost getTask(String filePath){
		HttpMultipartPost task=null;
		if(mMap!=null){
			task=mMap.get(filePath);
		}
		return task;
	}
	/**
	 * Shows a confirm dialog whose button cancels every upload and then dismisses the dialog
	 * through the dlg field.
	 */
	private void DeleAlertDlg(String fileName){
		String msg = mContext.getResources().getString(R.string.out_app_alert);
		String dlgMsg = "Alert";
		dlg =MMAlert.showEnsumeAlert(mContext, dlgMsg, msg, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CancelAllJob();
						dlg.dismiss();
					}
				});
	}
	/**
	 * Cancels each task with interruption and deletes every table row whose status is not 2, so
	 * finished uploads stay listed. It then drops the whole map, and the next upFile builds a new
	 * one.
	 */
	public void CancelAllJob(){
		if(mMap!=null){
			Iterator<Map.Entry<String, HttpMultipartPost>> itr=mMap.entrySet().iterator();
			while(itr.hasNext()){
			    Map.Entry<String, HttpMultipartPost> entry = itr.next(); 
			    HttpMultipartPost task=entry.getValue();
			    if(task!=null){
			    	task.cancel(true);
			    }
			}
			UpTable.deleAllDoingJob();
			mMap=null;
		}
	}

	/**
	 * The row is deleted even when no task is in the map, and the list is told to refresh only
	 * when a row was actually removed.
	 */
	public void cancelTask(final Context context,final String filePath){
		HttpMultipartPost workerTask=getTask(filePath);
		if(workerTask!= null){
			LogUtil.e(TAG, "取消任务");
			workerTask.cancel(true);
			mMap.remove(filePath);
		}
		final int count=UpTable.deleUpRecoder(context, filePath);
		if(count>0){
			context.sendBroadcast(new Intent(SystemConst.REFRESH_UPLIST_FRAGMENT));
		}
		
	}

	/**
	 * Does nothing when no task is stored under the path.
	 */
	public void setPauseTask(final String filePath,final boolean value){
		HttpMultipartPost workerTask=getTask(filePath);
		if(workerTask!= null){
			LogUtil.e(TAG, "暂停任务");
			workerTask.setPause(value);
		}
	}
	/**
	 * Looks the task up through the shared instance, not this one; progress sent before the
	 * handler is attached is not replayed.
	 */
	public void SetHandler(Context context,String filePath,Handler handler){
		UpFileHelper helper=UpFileHelper.create(context);
		HttpMultipartPost task = helper.getTask(filePath);
		if(task!=null){
			task.setHandler(handler);
		}
	}
	/**
	 * Single upload job: mBean holds the path, URL, parent path and size, and the pause state
	 * moves between threads through the volatile fields.
	 */
	private class HttpMultipartPost extends AsyncTask<String, Integer, String> {
		private final static String TAG ="HttpMultipartPost";
		private ProgressDialog pd;
		private Context context;
		FileBean mBean = new FileBean();
		volatile CustomMultipartEntity multipartContent;
		volatile boolean mPaused;
		Handler mHandler;
		/**
		 * Runs on the caller's thread and writes the status-1 row there. TotalSize is set only
		 * when the file exists.
		 */
		public HttpMultipartPost(Context context,String fileName,String parentPath,String filePath, String url) {
			this.context = context;
			this.mBean.FilePath = filePath;
			this.mBean.UrlPath = url;
			this.mBean.ParentPath = parentPath;
			this.mBean.FileName=fileName;
			File f = new File(filePath);
			if (f.exists())
				mBean.TotalSize = f.length();
			LogUtil.e(TAG, "mBean.TotalSize:"+ mBean.TotalSize);
			UpTable.insertUpInfo(context, mBean);
		}
		public void setPause(final boolean value){
			// multipartContent is only set inside doInBackground; a task still queued keeps the
			// choice in mPaused and takes it up when it builds its body.
			mPaused = value;
			if (multipartContent != null)
				multipartContent.setPauseWorkLock(value);
		}
		public void setHandler(final Handler handler){
			this.mHandler=handler;
		}
		/**
		 * Sends the session id, the parent path and the file in one multipart body. Any exception
		 * is printed and swallowed, leaving a null result that onPostExecute reports as an upload
		 * error.
		 */
		@Override
		protected String doInBackground(String... params) {
			String serverResponse = null;
			HttpClient httpClient = new DefaultHttpClient();
			HttpContext httpContext = new BasicHttpContext();
			HttpPost httpPost = new HttpPost(mBean.UrlPath);
			try {
				multipartContent = new CustomMultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE,
						null, Charset.forName("UTF-8"),
						new CustomMultipartEntity.ProgressListener() {
							@Override
							public void transferred(long num) {
								// Turns bytes sent into a percentage of TotalSize: 512 of 2048
								// bytes gives (512/2048f)*100 = 25.
								publishProgress((int) ((num / (float) mBean.TotalSize) * 100));
							}
						});
				// Applies a pause that was requested while the task was still queued.
				multipartContent.setPauseWorkLock(mPaused);
				
				multipartContent.addPart("SessionID", new StringBody(UserSessionManager.getSessionId()));
				multipartContent.addPart("ParentPath", new StringBody(mBean.ParentPath));
				multipartContent.addPart("data", new FileBody(new File(mBean.FilePath), ""));
				// A task cancelled before this point never opens a connection.
				if (!isCancelled()) {
					httpPost.setEntity(multipartContent);
					HttpResponse response = httpClient.execute(httpPost,	httpContext);
					serverResponse = EntityUtils.toString(response.getEntity());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return serverResponse;
		}

		// update progress to handler
		@Override
		protected void onProgressUpdate(Integer... progress) {
			// Message.what is 1, obj is the file path and arg1 is the percentage, so a single
			// handler can track several uploads.
			if(mHandler!=null){
				Message message=Message.obtain();
				message.what=1;
				message.obj=mBean.FilePath;
				message.arg1=progress[0];
				mHandler.sendMessage(message);
			}
		}
        
		// after doinbackground
		@Override
		protected void onPostExecute(String result) {
			// "ERROR" is not JSON, so the parse below fails, code stays -1 and an empty-message
			// toast is shown.
			if (isCancelled()) {
				result = "ERROR";
			}
			System.out.println("result: " + result);
			String rsp = "";
			// Null or empty means the request failed or was never sent.
			if(StringUtil.isEmpty(result)){
				Toast.makeText(context, R.string.up_load_error, Toast.LENGTH_SHORT).show();
				return;
			}
			int code=-1;
			if (!StringUtil.isEmpty(result)) {
				try {
					JSONObject json = new JSONObject(result);
					rsp = json.optString("Msg"); 
					// optInt returns 0 when Code is missing or not a number, so such a reply also
					// counts as success.
					code= json.optInt("Code");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Only success removes the task and marks the row done; on any other code the row
			// stays at status 1.
			if (code == 0) {
				mMap.remove(mBean.FilePath);
				UpTable.setLoadStatus(context, mBean.FilePath, 2);
				this.context.sendBroadcast(new Intent(SystemConst.REFRESH_UPLIST_FRAGMENT));
			}
			Toast.makeText(context, rsp, Toast.LENGTH_SHORT).show();
		}

		@Override
		protected void onCancelled() {
			System.out.println("cancle");
			// Wakes any thread waiting on the helper's mPauseWorkLock, so a cancelled task does
			// not stay blocked there.
			synchronized (mPauseWorkLock) {
				mPauseWorkLock.notifyAll();
			}
		}
	}
}
