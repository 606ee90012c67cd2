/*
 * Lists the favourite channel groups of the remote device and opens a group when it is tapped. The
 * activity registers with RcAction for database-change notices when it is created and resumed, and
 * ChanBaseActivity turns these into updateData calls. Each load runs a new GroupTask, which sets
 * itself as the group-info callback, asks RcAction for the groups on a worker thread, and receives
 * them in get_grouplist_success. That method replaces mFavList and publishes progress, and the
 * adapter then gets the new list on the UI thread.
 */
package com.drabenex.android.remoteClient.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.drabenex.android.listviewanimations.swinginadapters.prepared.AlphaInAnimationAdapter;
import com.drabenex.android.remoteClient.adapter.FavListAdapter;
import com.drabenex.android.remoteClient.callback.InstaneouseCallback;
import com.drabenex.android.remoteClient.callback.RcActionCallback;
import com.drabenex.android.remoteClient.struct.FavInfo;
import com.drabenex.android.remoteClient.upnp.RcAction;
import com.drabenex.android.remoteClient.util.AppDelegate;
import com.drabenex.android.smartRC.R;

import java.util.ArrayList;

public class ChanFavFragment extends ChanBaseActivity implements
        InstaneouseCallback.GenaDtvDatabaseCallback {
    private static final String TAG = "ChanFavFragment";
    private AppDelegate mAppDel = null;
    private RcAction mRcAction = null;
    private ListView mFavListView = null;
    private ArrayList<FavInfo> mFavList = new ArrayList<FavInfo>();
    private FavListAdapter mFavListAdapter = null;
    private GroupTask mTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "ChanFavFragment.onCreate");
        setContentView(R.layout.chan_fav_fragment);
        initialComponent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "ChanFavFragment.onResume");
        // Registers again on each resume as well as in initialComponent, so change notices reach
        // this activity after it returns to the front.
        if (mRcAction != null)
            mRcAction.addCallback(this);
    }

    private void initialComponent() {
        mAppDel = (AppDelegate) getApplicationContext();
        mRcAction = mAppDel.getRcAction();
        // Without an RcAction nothing is registered, and GroupTask skips its fetch, so the list
        // stays empty.
        if (mRcAction != null)
            mRcAction.addCallback(this);

        mFavListView = (ListView) findViewById(R.id.favlist);
        mFavListAdapter = new FavListAdapter(this);
        AlphaInAnimationAdapter adapter = new AlphaInAnimationAdapter(mFavListAdapter);
        adapter.setAbsListView(mFavListView);
        mFavListView.setAdapter(adapter);
        mFavListView.setOnItemClickListener(mOnItemClickListener);
        mTask = new GroupTask();
        mTask.execute();
    }

    @Override
    protected void updateData() {
        Log.d(TAG, "ChanFavFragment.updateData");
        // A new task is created for each reload, because an AsyncTask instance can be executed
        // only once.
        mTask = new GroupTask();
        mTask.execute();
    }

    private class GroupTask extends AsyncTask<Void, Void, Void> implements
            RcActionCallback.GetGroupInfoCallback {

        @Override
        protected void onPreExecute() {
            Log.d(TAG, "ChanFavFragment.GroupTask.onPreExecute");
            super.onPreExecute();
            // The task must be the group-info callback before doInBackground starts the request,
            // or the result would go to an earlier listener.
            if (mRcAction != null)
                mRcAction.setCallback(this);
        }

        @Override
        protected Void doInBackground(Void... params) {
            Log.d(TAG, "ChanFavFragment.GroupTask.doInBackground");
            if (mRcAction != null)
                mRcAction.getChanGroupInfo();
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
            Log.d(TAG, "ChanFavFragment.GroupTask.onProgressUpdate");
            // Runs on the UI thread, so the adapter is given the new list there.
            mFavListAdapter.resetFavList(mFavList);
        }

        @Override
        public void get_grouplist_success(ArrayList<FavInfo> groupList) {
            Log.d(TAG, "ChanFavFragment.get_grouplist_success.groupList.size: " + groupList.size());
            // Clearing before adding replaces the previous groups instead of appending, so
            // repeated loads do not duplicate entries.
            mFavList.clear();
            mFavList.addAll(groupList);
            for (FavInfo info : groupList) {
                Log.d(TAG, "ChanFavFragment.get_grouplist_success.info.name: " + info.name);
            }
            publishProgress();
        }

        @Override
        public void get_grouplist_failed() {
            Log.d(TAG, "ChanFavFragment.get_grouplist_failed");

        }
    }

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                int position, long id) {
            // The adapter handles opening the group at the tapped position.
            mFavListAdapter.openFavListItem(position);
        }
    };

}
