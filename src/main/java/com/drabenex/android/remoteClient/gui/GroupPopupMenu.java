/*
 * Shows a popup list of channel groups for one service id and adds that service to the group the
 * user taps. Each show() starts a GroupTask that fetches the groups, and each tap starts another
 * GroupTask that adds the member. Before its background request, a task registers itself on the
 * shared RcAction as the listener for both kinds of reply. The replies become progress codes
 * handled on the UI thread, which refresh the list, show toasts and notify the caller's callback
 * object.
 */
package com.drabenex.android.remoteClient.gui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.drabenex.android.remoteClient.adapter.GroupGridAdapter;
import com.drabenex.android.remoteClient.callback.NesTVCallback;
import com.drabenex.android.remoteClient.callback.RcActionCallback;
import com.drabenex.android.remoteClient.struct.FavInfo;
import com.drabenex.android.remoteClient.upnp.RcAction;
import com.drabenex.android.remoteClient.util.AppDelegate;
import com.drabenex.android.smartRC.R;

import java.util.ArrayList;

public class GroupPopupMenu {

	private static final String TAG = "GroupPopupMenu";

	/**
	 * The first two codes are the task's execute parameter; the other four are publishProgress
	 * codes read by onProgressUpdate.
	 */
	private static final int GET_GROUP_INFO = 1;
	private static final int ADD_GROUP_MEMBER = 2;
	private static final int GET_GROUP_INFO_SUCCESS = 3;
	private static final int ADD_GROUP_MEMBER_SUCCESS = 4;
	private static final int CANCEL_GROUP_MEMBER_SUCCESS = 5;
	private static final int ADD_GROUP_MEMBER_FAILED = 6;

	private int mWidth = 0;
	private int mHeight = 0;
	private int mDbSrvId = 0;
	private int mDbGrpId = 0;

	private Activity mActivity = null;
	/**
	 * On a cancel reply any non-null value is cast to NesTVCallback.CancelGroupMember. On an add
	 * reply it is told only if it implements NesTVCallback.AddChanGroupCallback.
	 */
	private Object mCallback = null;

	private AppDelegate mAppDel = null;
	private RcAction mRcAction = null;
	private WhereShowPop mWhereshow = WhereShowPop.CENTER;

	private LayoutInflater mLayoutInflater = null;
	private View menu = null;
	private ListView mGroupGridView = null;
	private ArrayList<FavInfo> mGroupList = new ArrayList<FavInfo>();
	private GroupGridAdapter mGroupGridAdapter = null;

	private GroupTask mTask = null;

	private PopupWindow mPopupWindow = null;

	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, final View view,
				int position, long id) {

			if (mPopupWindow != null) {
				mPopupWindow.dismiss();
			}

			// doInBackground reads the group id from this field, so it must be set before the task
			// below is executed.
			mDbGrpId = mGroupGridAdapter.getItem(position).db_id;

			mTask = new GroupTask();
			// Any parameter other than GET_GROUP_INFO takes the add-member branch in
			// doInBackground.
			mTask.execute(ADD_GROUP_MEMBER);
		}
	};

	public GroupPopupMenu(Activity activity, Object cb, int width, int height,
			int db_srv_id, WhereShowPop whereshow) {

		mWidth = width;
		mHeight = height;
		mDbSrvId = db_srv_id;
		mActivity = activity;
		mCallback = cb;
		mWhereshow = whereshow;

		mAppDel = (AppDelegate) activity.getApplicationContext();
		mRcAction = mAppDel.getRcAction();

		mLayoutInflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated once here; every PopupWindow that show() creates wraps this same view and list.
		menu = mLayoutInflater.inflate(R.layout.group_popupmenu, null);
		mGroupGridView = (ListView) menu.findViewById(R.id.groupgrid);

		mGroupGridAdapter = new GroupGridAdapter(activity, mGroupList);
		mGroupGridView.setAdapter(mGroupGridAdapter);
		mGroupGridView.setOnItemClickListener(mOnItemClickListener);

	}

	public enum WhereShowPop {
		CENTER, ACC,
	}

	public void show(View view) {

		// The fetch starts before the popup exists, so the list first shows whatever mGroupList
		// already holds and is refreshed when the reply arrives.
		mTask = new GroupTask();
		mTask.execute(GET_GROUP_INFO);

		// Sized from the dimensions passed in: with 1080 x 1920 the popup is 540 x 640.
		mPopupWindow = new PopupWindow(menu, mWidth / 2, mHeight / 3);
		// A background drawable is set together with outside-touchable so that touches outside the
		// popup can dismiss it.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable(mActivity
				.getResources()));
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);

		int[] location = new int[2];
		view.getLocationOnScreen(location);

		switch (mWhereshow) {
		case CENTER:
			menu.setBackgroundResource(R.drawable.group_popmenu_center_bg);
			// x = mWidth / 4 centres a half-width popup, and y puts its bottom edge at the
			// anchor's top. With 1080 x 1920 and the anchor top at 1500, it is placed at (270,
			// 860).
			mPopupWindow.showAtLocation(view, Gravity.NO_GRAVITY, mWidth / 4,
					location[1] - mHeight / 3);
			break;
		case ACC:
			menu.setBackgroundResource(R.drawable.group_popmenu_acc_bg);
			// The popup's top-left corner sits at the anchor's horizontal midpoint, just below the
			// anchor's bottom edge.
			mPopupWindow.showAtLocation(view, Gravity.NO_GRAVITY,
					location[0] + view.getWidth() / 2, location[1] + view.getHeight());
			break;
		default:
			break;
		}

	}

	public void dismiss() {
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
			// Clearing the field makes a later item click skip the dismiss call.
			mPopupWindow = null;
		}
	}

	private class GroupTask extends AsyncTask<Integer, Integer, Void> implements
			RcActionCallback.GetGroupInfoCallback,
			RcActionCallback.AddChanGroupMemberCallback {

		@Override
		protected void onPreExecute() {

			Log.d(TAG, "GroupPopupMenu.GetChanListTask.onPreExecute");

			super.onPreExecute();

			// This runs on the UI thread before doInBackground, so this task instance is
			// registered before the request goes out.
			if (mRcAction != null) {
				mRcAction.setCallback((RcActionCallback.GetGroupInfoCallback) this);
				mRcAction.setCallback((RcActionCallback.AddChanGroupMemberCallback) this);
			}
		}

		@Override
		protected Void doInBackground(Integer... params) {

			Log.d(TAG, "GroupPopupMenu.GetChanListTask.doInBackground");

			if (mRcAction != null) {
				if (params[0] == GET_GROUP_INFO) {
					mRcAction.getChanGroupInfoAndTag(mDbSrvId);
				} else {
					mRcAction.addChanGroupMember(mDbSrvId, mDbGrpId);
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

			super.onProgressUpdate(values);

			Log.d(TAG, "GroupPopupMenu.GetChanListTask.onProgressUpdate."
					+ " mCallback : " + mCallback);

			switch (values[0]) {

			case GET_GROUP_INFO_SUCCESS:
				// Redraws the rows from mGroupList, which get_grouplist_success has replaced.
				mGroupGridAdapter.notifyDataSetChanged();
				break;

			case ADD_GROUP_MEMBER_SUCCESS:
				Toast.makeText(mActivity, R.string.add_chan_group_success,
						Toast.LENGTH_SHORT).show();
				break;

			case CANCEL_GROUP_MEMBER_SUCCESS:
				Toast.makeText(mActivity, R.string.cancel_chan_group_success,
						Toast.LENGTH_SHORT).show();
				if (mCallback != null) {
					((NesTVCallback.CancelGroupMember) mCallback)
							.cancel_group_member_success();
				}
				break;
			case ADD_GROUP_MEMBER_FAILED:
				Toast.makeText(mActivity, R.string.add_chan_group_failed,
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}

		}

		@Override
		public void get_grouplist_success(ArrayList<FavInfo> groupList) {

			Log.d(TAG, "GroupPopupMenu.GetChanListTask.get_grouplist_success");

			// Results arrive through publishProgress so the toasts and the adapter refresh run on
			// the UI thread; a copy of the reply joins the adapter's list there too.
			final ArrayList<FavInfo> groups = new ArrayList<FavInfo>(groupList);
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mGroupList.clear();
					mGroupList.addAll(groups);
				}
			});

			publishProgress(GET_GROUP_INFO_SUCCESS);
		}

		@Override
		public void get_grouplist_failed() {

			// Only logs; the list keeps its previous contents and no toast is shown.
			Log.d(TAG, "GroupPopupMenu.GetChanListTask.get_grouplist_failed");
		}

		@Override
		public void add_chan_group_name_success(int retflag) {

			// Codes 0 and 2 count as an added member, told to the callback when it listens for
			// additions; 1 means the membership was cancelled and -1 a failure. Any other code
			// shows nothing.
			if (retflag == 0 || retflag == 2) {
				publishProgress(ADD_GROUP_MEMBER_SUCCESS);
				// This notification runs on the thread that delivered the reply, not through
				// onProgressUpdate.
				if (mCallback instanceof NesTVCallback.AddChanGroupCallback) {
					((NesTVCallback.AddChanGroupCallback) mCallback).add_chan_group_update();
				}
			} else if (retflag == 1) {
				publishProgress(CANCEL_GROUP_MEMBER_SUCCESS);
			} else if (retflag == -1) {
				publishProgress(ADD_GROUP_MEMBER_FAILED);
			}
		}

		@Override
		public void add_chan_group_name_failed() {
			// Shows the same toast as a reply code of -1.
			publishProgress(ADD_GROUP_MEMBER_FAILED);
		}
	}
}
