/*
 * Shows favourite channel groups as an expandable list in which every group takes a title row
 * followed by a row holding a nested ListView of its channels. resetFavList builds the doubled row
 * list and a per-group FavStateInfo keyed by db_id. openFavListItem flips a group's expanded flag
 * and starts MemberTask, which fetches the group's channels through RcAction and re-renders once
 * they arrive. getView then sizes each nested list from that shared state, and tapping a channel
 * hands it to EpgChannelActivity.
 */
package com.drabenex.android.remoteClient.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.drabenex.android.remoteClient.activity.EpgChannelActivity;
import com.drabenex.android.remoteClient.callback.RcActionCallback;
import com.drabenex.android.remoteClient.gui.SegoTextView;
import com.drabenex.android.remoteClient.struct.ChanInfo;
import com.drabenex.android.remoteClient.struct.FavInfo;
import com.drabenex.android.remoteClient.struct.FavStateInfo;
import com.drabenex.android.remoteClient.upnp.RcAction;
import com.drabenex.android.remoteClient.util.AppDelegate;
import com.drabenex.android.smartRC.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FavListAdapter extends BaseAdapter
        implements RcActionCallback.CheckLockPWDCallback {
    private final static String TAG = "FavListAdapter";
    private Context mContext = null;

    private ArrayList<FavInfo> mFavList = new ArrayList<FavInfo>();
    private final int TYPE_TITLE = 0;
    private final int TYPE_LIST = 1;
    /**
     * Expanded flag and fetched channels for each group, keyed by FavInfo.db_id; both rows of a
     * group look up the same entry.
     */
    private Map<Integer, FavStateInfo> mFavStates_map = new HashMap<>();
    private int mWidth = 0;
    private int mHeight = 0;

    public FavListAdapter(Context context) {
        mContext = context;
        mWidth = context.getResources().getDisplayMetrics().widthPixels;
        mHeight = context.getResources().getDisplayMetrics().heightPixels;

    }

    /**
     * Replaces the rows and gives every group passed in a collapsed state with an empty channel
     * list; map entries for ids not in the new list are kept.
     */
    public void resetFavList(ArrayList<FavInfo> favList) {
        mFavList.clear();
        for (FavInfo fi : favList) {
            mFavStates_map.put(fi.db_id, new FavStateInfo(
                    false, new ArrayList<ChanInfo>()));
        }
        // Each group takes two rows: a title row followed by its channel list row
        for (int i = 0; i < favList.size() * 2; i++) {
            if (i % 2 == 0) {
                // Both branches add the same group, so for groups [A, B] the rows become [A, A, B,
                // B], with i / 2 picking the group.
                mFavList.add(favList.get(i / 2));
            } else {
                mFavList.add(favList.get(i / 2));
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        Log.d(TAG, "FavListAdapter.getCount : " + mFavList.size());
        return mFavList.size();
    }

    @Override
    public Object getItem(int position) {
        return mFavList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == TYPE_TITLE) {
            Log.i(TAG, "getItemViewType,title,convertView:" + convertView);

            // A fresh row is inflated and its text view cached in a FavHolder tag, so recycled
            // rows skip findViewById.
            if (convertView == null) {
                FavHolder holder = new FavHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.favlist_title, null);
                holder.txtName = (SegoTextView) convertView.findViewById(R.id.txt_name);
                Log.d(TAG, "FavListAdapter.getView.name : " + mFavList.get(position).name);

                holder.txtName.setText(mFavList.get(position).name);
                convertView.setTag(holder);
            } else {
                FavHolder holder = (FavHolder) convertView.getTag();
                holder.txtName.setText(mFavList.get(position).name);
            }
        } else if (getItemViewType(position) == TYPE_LIST) {
            FavHolder holder = null;
            if (convertView == null) {
                holder = new FavHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.favlist_item, null);
                holder.listView = (ListView) convertView.findViewById(R.id.listview);
                convertView.setTag(holder);
            } else {
                holder = (FavHolder) convertView.getTag();
                // Detaches the old adapter from a recycled inner list before setListViewHeight
                // installs a new one for this row's group.
                holder.listView.setAdapter(null);
            }
            // Both rows of a group share db_id, so this is the state toggled by openFavListItem
            // and filled by MemberTask.
            FavStateInfo fInfo = mFavStates_map.get(mFavList.get(position).db_id);
            setListViewHeight(holder.listView, fInfo);
            final ArrayList<ChanInfo> cies = fInfo.getChanlist();
            holder.listView.setOnItemClickListener((new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // This position is the inner list's row index, shadowing the outer one, and is
                    // checked against the channel list captured for this group.
                    if (cies != null && position < cies.size()) {
                        ChanInfo ci = cies.get(position);

                        // Kept in the field so check_lock_pwd_success can pass the same channel on
                        // later.
                        chanInfo = ci;
                        EpgChannelActivity.mInstance.onChange(chanInfo, cies);

                    }
                }
            }));
        }
        return convertView;
    }

    private ChanInfo chanInfo;

    /**
     * Either row of a group may be passed, since both resolve to the same db_id; the flag is
     * flipped before the fetch, so channels are fetched on collapse as well as on expand.
     */
    public void openFavListItem(int position) {
        FavStateInfo fi = mFavStates_map.get(mFavList.get(position).db_id);
        fi.state = !fi.state;
        new MemberTask().execute(position);
    }

    private class MemberTask extends AsyncTask<Integer, Void, Void>
            implements RcActionCallback.GetChanGroupMemberCallback {
        /**
         * Initialised on construction, so these run on the thread that creates the task.
         */
        private AppDelegate mAppDel = (AppDelegate) mContext.getApplicationContext();
        private RcAction mRcAction = mAppDel.getRcAction();
        /**
         * Set in doInBackground and read by the success callback to find which group the channels
         * belong to; it stays -1 when RcAction is null.
         */
        private int position = -1;

        protected void onPreExecute() {
            Log.d(TAG, "FavListAdapter.GroupTask.onPreExecute");
            super.onPreExecute();
            if (mRcAction != null) {
                // Registers this task to receive the channel-member result from RcAction before
                // the request is sent.
                mRcAction.setCallback(this);
            }
        }

        protected Void doInBackground(Integer... params) {
            Log.d(TAG, "FavListAdapter.GroupTask.doInBackground");
            if (mRcAction != null) {

                position = params[0];

                mRcAction.getChanGroupMember(mFavList.get(position).db_id);
            }
            return null;
        }

        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
            Log.d(TAG, "FavListAdapter.GroupTask.onProgressUpdate");
            // Runs on the UI thread, so re-rendering here makes getView resize the nested list
            // with the stored channels.
            notifyDataSetChanged();
        }

        @Override
        public void get_chan_group_member_success(
                ArrayList<ChanInfo> chanList) {
            Log.i(TAG, "get_chan_group_member_success,chanList size:" + chanList.size());
            try {
                // A failure while storing is caught and logged so publishProgress below still
                // runs.
                FavStateInfo favStateInfo = mFavStates_map.get(mFavList.get(position).db_id);

                favStateInfo.setChanlist(chanList);

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                Log.i(TAG, "get_chan_group_member_success,finally");
            }

            publishProgress();
        }

        @Override
        public void get_chan_group_member_failed() {
            Log.d(TAG, "FavListAdapter.GroupTask.get_chan_group_member_failed");
        }
    }

    /**
     * Builds a fresh ChanListAdapter over the group's channels and fixes the list height to fit
     * them: the sum of row heights when expanded, or zero row height when collapsed.
     */
    private void setListViewHeight(final ListView listview, FavStateInfo info) {
        boolean state = info.state;

        final ArrayList<ChanInfo> chanList = info.chanlist;

        Log.i(TAG, "setListViewHeight,state:" + info.state + ",chanlist size:" + info.chanlist.size());

        final ChanListAdapter adapter = new ChanListAdapter(mContext, chanList);

        listview.setAdapter(adapter);
        int totalHeight = 0;

        if (state) {
            for (int i = 0, len = adapter.getCount(); i < len; i++) {
                View listItem = adapter.getView(i, null, listview);

                // Zero specs are MeasureSpec.UNSPECIFIED, so each row reports its natural height.
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }
        }
        Log.d(TAG, "FavListAdapter.totalHeight : " + totalHeight + ",listview height:" + listview.getHeight());

        ViewGroup.LayoutParams params = listview.getLayoutParams();
        // Adds one divider between each pair of rows; three 60 px rows with a 1 px divider give
        // 180 + 2 = 182. getCount reflects the new adapter, so a collapsed group of three channels
        // still gets 2 px of dividers.
        params.height = totalHeight + (listview.getDividerHeight() *
                Math.max(0, listview.getCount() - 1));
        Log.d(TAG, "FavListAdapter.totalHeight : " + totalHeight + ",params.height:" + params.height);
        listview.setLayoutParams(params);

        adapter.notifyDataSetChanged();

    }

    @Override
    public int getItemViewType(int position) {
        // Even rows are titles and odd rows are channel lists, matching the order built in
        // resetFavList.
        return position % 2 == 0 ? TYPE_TITLE : TYPE_LIST;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two values getItemViewType returns, so a recycled convertView only comes
        // from a row of the same kind.
        return 2;
    }

    private class FavHolder {
        SegoTextView txtName;
        ListView listView;
    }

    @Override
    public void check_lock_pwd_success() {
        EpgChannelActivity.mInstance.onChange(chanInfo, null);
    }
}
