/*
 * Shows the apps installed on the connected remote device as an animated grid, runs one when it is
 * tapped, and lets the user enter an edit mode to uninstall apps. The RcAction comes from the
 * application context, and GetAppListTask uses it to fetch the list into mAppList, which the
 * adapter draws. Callbacks from RcAction and UpdateDeviceNotify post message codes to mHandler, so
 * their UI work runs in handleMessage: a changed RcAction is picked up again, and the list is
 * refreshed after an uninstall or an update notice. Edit mode is held in mEditState and is toggled
 * by a long press, by ControlActivity's edit action, or by a successful uninstall.
 */
package com.drabenex.android.remoteClient.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.drabenex.android.listviewanimations.swinginadapters.prepared.SwingRightInAnimationAdapter;
import com.drabenex.android.remoteClient.activity.ControlActivity;
import com.drabenex.android.remoteClient.activity.OnEditAppListener;
import com.drabenex.android.remoteClient.adapter.AppListAdapter;
import com.drabenex.android.remoteClient.callback.InstaneouseCallback;
import com.drabenex.android.remoteClient.callback.RcActionCallback;
import com.drabenex.android.remoteClient.gui.NesTVDialog;
import com.drabenex.android.remoteClient.struct.AppInfo;
import com.drabenex.android.remoteClient.upnp.RcAction;
import com.drabenex.android.remoteClient.util.AppDelegate;
import com.drabenex.android.remoteClient.util.UpdateDeviceNotify;
import com.drabenex.android.smartRC.R;
import com.drabenex.smartrc.util.DialogType;

import java.util.ArrayList;

public class AppFragment extends Activity implements RcActionCallback.RunAppCallback,
		RcActionCallback.UnistallAppCallback, UpdateDeviceNotify.UpdateDeviceCallback,
		OnEditAppListener, InstaneouseCallback.GENANesTVCallback, Handler.Callback {
	private static final String TAG = "AppFragment";
	private static final int RESET_PARAM = 0;
	private static final int UNNISTALL_SUCCESS = 1;
	private static final int UNNISTALL_FAILED = 2;
	private static final int UPDATE_APPLIST = 3;
	private static final long REFRESH_PERIOD = 3000;
	/**
	 * Static, so the listener set through setZapTabCallback is shared by every instance of this
	 * activity.
	 */
	private static OnZapTabCallback mOnZapTabCallback = null;
	private int mWidth = 0;
	private int mHeight = 0;
	private AppDelegate mAppDel = null;
	private Handler mHandler = null;
	private RcAction mRcAction = null;
	private boolean mEditState = false;
	private GridView mAppListView = null;
	private ArrayList<AppInfo> mAppList = null;
	private AppListAdapter mAdapter = null;
	private GetAppListTask mAppTask = null;
	/**
	 * Time of the last connectivity broadcast sent from run_app_failed; it starts at 0, so the
	 * first failure always broadcasts.
	 */
	private long refreshTime=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "AppFragment.onCreate");
		setContentView(R.layout.applist_pager);
		initialComponent();
	}

	private void initialComponent() {
		mWidth = getResources().getDisplayMetrics().widthPixels;
		mHeight = getResources().getDisplayMetrics().heightPixels;
		mAppDel = (AppDelegate) getApplicationContext();
		// The handler is built on the thread running onCreate, so messages sent from callbacks are
		// handled there.
		mHandler = new Handler(this);
		mRcAction = mAppDel.getRcAction();
		UpdateDeviceNotify.getInstance().setAppCallback(this);
		mAppListView = (GridView) findViewById(R.id.applist);
		mAppList = new ArrayList<AppInfo>();
		mAdapter = new AppListAdapter(this, mAppList);
		SwingRightInAnimationAdapter animationAdapter = new SwingRightInAnimationAdapter(mAdapter);
		animationAdapter.setAbsListView(mAppListView);
		mAppListView.setAdapter(animationAdapter);
		mAppListView.setOnItemClickListener(mOnItemClickListener);
		mAppListView.setOnItemLongClickListener(mOnItemLongClickListener);
		// The list is fetched and callbacks are registered only when an RcAction exists and the
		// connection state is up; otherwise a disconnect dialog is shown and the grid stays empty.
		if (mRcAction != null && UpdateDeviceNotify.getInstance().getConnState()) {
			mAdapter.setImageLoader(mRcAction);
			mAppTask = new GetAppListTask();
			mAppTask.execute();
			mRcAction.setCallback((RcActionCallback.RunAppCallback) this);
			mRcAction.setCallback((RcActionCallback.UnistallAppCallback) this);
			mRcAction.setCallback((InstaneouseCallback.GENANesTVCallback) this);
		} else {
			new NesTVDialog(this, null, DialogType.DisconUrl, mWidth, mHeight,
					null).show();
		}
		ControlActivity.getInstance().setEditAppListener(this);
	}

	/**
	 * Flips edit mode and restyles the rows that currently have views: in edit mode, apps whose
	 * flag is false show a delete button and a shaking icon; on leaving, every button is hidden
	 * and the animation is cleared. Each row is then rebound through updateSingleRow.
	 */
	private void unnistallAppState() {
		mEditState = !mEditState;
		mAdapter.setUninstallStatus(mEditState);
		ControlActivity.getInstance().setEditText(mEditState);
		if (mEditState) {
			for (int i = 0; i < mAppList.size(); i++) {
				View view = mAppListView.getChildAt(i);
				boolean flag = mAppList.get(i).flag;
				Log.i(TAG, "AppFragmentflag:" + flag + ",view : " + view);
				if (view != null) {
					AppListAdapter.APKHodler holder = (AppListAdapter.APKHodler) view.getTag();
					AppInfo ai = holder.getInfo();
					Log.i(TAG, "title:" + ai.title);
					Log.d(TAG, "AppFragment.unnistallAppState.shakeAnim,isFlag:"
							+ flag);
					// Rows whose AppInfo flag is true get no delete button or shake.
					if (!ai.flag) {
						ImageView shakeView = (ImageView) view
								.findViewById(R.id.list_image);
						ImageButton delbtn = (ImageButton) view
								.findViewById(R.id.del_btn);
						delbtn.setOnClickListener(mOnClickListener);
						delbtn.setVisibility(View.VISIBLE);
						Animation shakeAnim = AnimationUtils.loadAnimation(
								this, R.anim.anim);
						shakeAnim.reset();
						shakeAnim.setFillAfter(true);
						shakeView.startAnimation(shakeAnim);
					}
					updateSingleRow(mAppList.get(i));
				}
			}
		} else {
			for (int i = 0; i < mAppList.size(); i++) {
				View view = mAppListView.getChildAt(i);
				boolean flag = mAppList.get(i).flag;
				Log.d(TAG, "AppFragment.unnistallAppState.mEditState : "
						+ mEditState);
				Log.d(TAG, "AppFragment.unnistallAppState.flag : " + flag);
				if (view != null) {
					ImageView shakeView = (ImageView) view
							.findViewById(R.id.list_image);
					ImageButton delbtn = (ImageButton) view
							.findViewById(R.id.del_btn);
					delbtn.setOnClickListener(mOnClickListener);
					delbtn.setVisibility(View.INVISIBLE);
					shakeView.clearAnimation();
					updateSingleRow(mAppList.get(i));
				}
			}
		}
	}

	/**
	 * Finds the visible grid position whose item is this exact AppInfo instance (identity, not
	 * equals) and calls the adapter's getView with the existing child view, so that row is rebound
	 * in place without notifying the whole adapter. If the item is scrolled out of view, nothing
	 * happens.
	 */
	private void updateSingleRow(AppInfo info) {
		if (mAppListView != null) {
			int start = mAppListView.getFirstVisiblePosition();
			for (int i = start, j = mAppListView.getLastVisiblePosition(); i <= j; i++)
				if (info == mAppListView.getItemAtPosition(i)) {
					// Child views are indexed from the first visible position: with start 4 and a
					// match at position 6, the child is getChildAt(2).
					View view = mAppListView.getChildAt(i - start);
					mAdapter.getView(i, view, mAppListView);
					break;
				}
		}
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.del_btn:
				// Uninstall is requested only in edit mode; getPositionForView maps the tapped
				// button back to its grid position, which is also the index into mAppList.
				if (mRcAction != null && mEditState) {
					mRcAction.uninstallApp(
							mAppList.get(mAppListView
									.getPositionForView(v)).pkgname);
				}
				break;
			case R.id.back_btn:
				onBackPressed();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void run_app_success() {
		Log.d(TAG, "AppFragment.run_app_success");
	}

	@Override
	public void run_app_failed() {
		Log.d(TAG, "AppFragment.run_app_failed");
		// Throttles the connectivity broadcast to at most one per REFRESH_PERIOD: with refreshTime
		// 10000, a failure at 12000 (2000 ms later) is ignored and one at 13500 (3500 ms later)
		// broadcasts and resets refreshTime.
		if (System.currentTimeMillis() - refreshTime > REFRESH_PERIOD) {
			Intent i=new Intent("sen5.net.conn.CONNECTIVITY_CHANGE");
			sendBroadcast(i);
			refreshTime=System.currentTimeMillis();
		}
	}

	@Override
	public void uninstall_app_success() {
		// Results go through the handler so the toasts and the list refresh run in handleMessage
		// rather than on the callback's thread.
		mHandler.sendEmptyMessage(UNNISTALL_SUCCESS);
	}

	@Override
	public void uninstall_app_failed() {
		mHandler.sendEmptyMessage(UNNISTALL_FAILED);
	}

	/**
	 * Fetches the app list through RcAction: the task registers itself as the list callback before
	 * the fetch, so results arrive in get_applist_success.
	 */
	private class GetAppListTask extends AsyncTask<Void, Void, Void> implements
			RcActionCallback.GetAppListCallback {

		@Override
		protected void onPreExecute() {
			Log.d(TAG, "AppFragment.GetAppListTask.onPreExecute");
			super.onPreExecute();
			if (mRcAction != null) {
				// Clearing here, on the UI thread before the fetch, is the only reset, so every
				// run starts from an empty grid.
				mAppList.clear();
				mAdapter.notifyDataSetChanged();
				mRcAction.setCallback(this);
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			Log.d(TAG, "AppFragment.GetAppListTask.doInBackground");
			if (mRcAction != null) {
				// Runs on the worker thread; the results come back through this task's
				// GetAppListCallback methods.
				mRcAction.getAppList(true);
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
			Log.d(TAG, "AppFragment.GetAppListTask.onProgressUpdate");
			// Tells the adapter that mAppList changed so the grid redraws the fetched apps.
			mAdapter.notifyDataSetChanged();
		}

		@Override
		public void get_applist_success(ArrayList<AppInfo> appList) {
			// Appends rather than replaces, so repeated success callbacks in one fetch accumulate;
			// the clear happens only in onPreExecute. A copy joins the grid's list on the UI
			// thread.
			final ArrayList<AppInfo> apps = new ArrayList<AppInfo>(appList);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mAppList.addAll(apps);
				}
			});
			publishProgress();
		}

		@Override
		public void get_applist_onUpToDate() {
		}

		@Override
		public void get_applist_failed() {
			Log.d(TAG, "AppFragment.failed");
		}

	}

	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Log.d(TAG, "AppFragment.mOnItemClickListener.position : "
					+ position);
			// Position is checked against the list size before it is used as an index.
			if (position < mAppList.size() && mRcAction != null) {
				mRcAction.runApp(mAppList.get(position).pkgname,
						mAppList.get(position).actname);
				// The app is launched on the device first, then the static zap-tab listener, if
				// any, is told.
				if (mOnZapTabCallback != null)
					mOnZapTabCallback.onZapTab();
			}

		}

	};

	private AdapterView.OnItemLongClickListener mOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			Log.d(TAG, "AppFragment.mOnItemLongClickListener.appList.size: "
					+ mAppList.size() + " position : " + position);
			if (position < mAppList.size() && mRcAction != null) {
				unnistallAppState();
			}
			// Returning true consumes the long press, so no item click follows it.
			return true;
		}
	};

	@Override
	public void resetParam() {
		Log.d(TAG, "AppFragment.resetParam");
		mHandler.sendEmptyMessage(RESET_PARAM);
	}

	@Override
	public void onEditApp() {
		if (mRcAction != null)
			unnistallAppState();
	}

	@Override
	public void applistUpdate() {
		Log.d(TAG, "AppFragment.applistUpdate");
		mHandler.sendEmptyMessage(UPDATE_APPLIST);
	}

	public interface OnZapTabCallback {
		public void onZapTab();
	}

	public static void setZapTabCallback(OnZapTabCallback listener) {
		mOnZapTabCallback = listener;
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case RESET_PARAM:
			// Re-reads the RcAction from the application and registers the three callbacks on it
			// again, because a new instance would not have them.
			mRcAction = mAppDel.getRcAction();
			if (mRcAction != null) {
				mRcAction.setCallback((RcActionCallback.RunAppCallback) this);
				mRcAction.setCallback((RcActionCallback.UnistallAppCallback) this);
				mRcAction.setCallback((InstaneouseCallback.GENANesTVCallback) this);
			}
			break;
		case UNNISTALL_SUCCESS:
			// Leaves edit mode, because a delete-button uninstall is only sent while mEditState is
			// true, then fetches the list again so the removed app disappears.
			unnistallAppState();
			Toast.makeText(this, R.string.uninstall_pkg_success,
					Toast.LENGTH_SHORT).show();
			mAppTask = new GetAppListTask();
			mAppTask.execute();
			break;
		case UNNISTALL_FAILED:
			Toast.makeText(this, R.string.uninstall_pkg_failure,
					Toast.LENGTH_SHORT).show();
			break;
		case UPDATE_APPLIST:
			Log.d(TAG, "AppFragment.UPDATE_APPLIST");
			mAppTask = new GetAppListTask();
			mAppTask.execute();
			break;
		default:
			break;
		}
		return true;
	}

}
