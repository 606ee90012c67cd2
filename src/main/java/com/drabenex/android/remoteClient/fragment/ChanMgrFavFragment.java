/*
 * Lists the favourite channel groups and opens a group when its row is tapped. A GroupTask first
 * registers itself with RcAction as the group-info callback, then requests the groups on a
 * background thread. On success it copies them into mFavList and hands them to the adapter through
 * publishProgress, so the adapter changes on the UI thread. updateData repeats the fetch.
 */
package com.drabenex.android.remoteClient.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.drabenex.android.listviewanimations.swinginadapters.prepared.AlphaInAnimationAdapter;
import com.drabenex.android.remoteClient.adapter.FavListMgrAdapter;
import com.drabenex.android.remoteClient.callback.RcActionCallback;
import com.drabenex.android.remoteClient.struct.FavInfo;
import com.drabenex.android.remoteClient.upnp.RcAction;
import com.drabenex.android.remoteClient.util.AppDelegate;
import com.drabenex.android.smartRC.R;

import java.util.ArrayList;

public class ChanMgrFavFragment extends ChanBaseActivity implements RcActionCallback.CheckLockPWDCallback {

    private static final String TAG = "ChanFavFragment";

    private AppDelegate mAppDel = null;
    private RcAction mRcAction = null;

    private ListView mFavListView = null;

    /**
     * Refilled by the task's success callback and passed to the adapter in onProgressUpdate.
     */
    private ArrayList<FavInfo> mFavList = new ArrayList<FavInfo>();
    private FavListMgrAdapter mFavListAdapter = null;

    private GroupTask mTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "ChanFavFragment.onCreate");
        setContentView(R.layout.chan_fav_fragment);
        initialComponent();
    }

    private void initialComponent() {
        mAppDel = (AppDelegate) getApplicationContext();
        mRcAction = mAppDel.getRcAction();

        mFavListView = (ListView) findViewById(R.id.favlist);
        mFavListAdapter = new FavListMgrAdapter(this);
        AlphaInAnimationAdapter animationAdapter = new AlphaInAnimationAdapter(mFavListAdapter);
        animationAdapter.setAbsListView(mFavListView);
        mFavListView.setAdapter(animationAdapter);
        mFavListView.setOnItemClickListener(mOnItemClickListener);

        mTask = new GroupTask();
        mTask.execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Adds this activity for lock-password results on every resume.
        if (mRcAction != null) {
            mRcAction.addCallback(this);
        }
    }

    @Override
    protected void updateData() {
        // An AsyncTask instance can execute only once, so each refresh needs a new GroupTask.
        mTask = new GroupTask();
        mTask.execute();
    }

    @Override
    public void check_lock_pwd_success() {
        Log.i(TAG, "check_lock_pwd_success");
    }

    private class GroupTask extends AsyncTask<Void, Void, Void> implements RcActionCallback.GetGroupInfoCallback {

        @Override
        protected void onPreExecute() {
            Log.d(TAG, "ChanFavFragment.GroupTask.onPreExecute");
            super.onPreExecute();
            // Registered on the UI thread before doInBackground starts, so the callback is in
            // place when the group request is made.
            if (mRcAction != null) {
                mRcAction.setCallback((RcActionCallback.GetGroupInfoCallback) this);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            Log.d(TAG, "ChanFavFragment.GroupTask.doInBackground");
            if (mRcAction != null) {
                // The groups come back through get_grouplist_success or get_grouplist_failed, not
                // as the return value, which is always null.
                mRcAction.getChanGroupInfo();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
            Log.d(TAG, "ChanFavFragment.GroupTask.onProgressUpdate");
            mFavListAdapter.resetFavList(mFavList);
        }

        @Override
        public void get_grouplist_success(ArrayList<FavInfo> groupList) {
            Log.d(TAG, "ChanFavFragment.get_grouplist_success.groupList.size: " + groupList.size());
            // Replaces the groups rather than appending, so a repeated fetch shows only the latest
            // result.
            mFavList.clear();
            mFavList.addAll(groupList);
            for (FavInfo info : groupList) {
                Log.d(TAG, "ChanFavFragment.get_grouplist_success.info.name: " + info.name);
            }
            // Moves the adapter update into onProgressUpdate, which runs on the UI thread.
            publishProgress();
        }

        @Override
        public void get_grouplist_failed() {
            Log.d(TAG, "ChanFavFragment.get_grouplist_failed");
        }

    }

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // This list has no header, so the position is passed to the adapter unchanged.
            mFavListAdapter.openFavListItem(position);
        }
    };

}
