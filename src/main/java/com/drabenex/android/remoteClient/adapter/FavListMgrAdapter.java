/*
 * Lays out favourite channel groups for editing as pairs of rows, a title followed by a swipeable
 * list of the group's channels. resetFavList, openFavListItem and MemberTask keep a per-group
 * FavStateInfo keyed by db_id and fill it with channels fetched through RcAction. Each time a list
 * row is drawn, setListViewHeight installs a new ChanMgrAdapter whose edit actions move a channel
 * to other groups, toggle its lock or skip attribute, rename it or delete it. Each edit sends a
 * JSON request through RcAction, updates the shared channel list and re-renders the outer list.
 */
package com.drabenex.android.remoteClient.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fortysevendeg.swipelistview.SwipeListView;
import com.drabenex.android.remoteClient.activity.EpgChannelActivity;
import com.drabenex.android.remoteClient.callback.NesTVCallback;
import com.drabenex.android.remoteClient.callback.RcActionCallback;
import com.drabenex.android.remoteClient.gui.GroupPopupMenu;
import com.drabenex.android.remoteClient.gui.NesTVDialog;
import com.drabenex.android.remoteClient.gui.SegoTextView;
import com.drabenex.android.remoteClient.struct.ChanInfo;
import com.drabenex.android.remoteClient.struct.FavInfo;
import com.drabenex.android.remoteClient.struct.FavStateInfo;
import com.drabenex.android.remoteClient.upnp.RcAction;
import com.drabenex.android.remoteClient.util.AppDelegate;
import com.drabenex.android.remoteClient.util.JsonPacker;
import com.drabenex.android.smartRC.R;
import com.drabenex.smartrc.util.DialogType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FavListMgrAdapter extends BaseAdapter
        implements RcActionCallback.CheckLockPWDCallback {
    private final static String TAG = FavListMgrAdapter.class.getName();
    private int mWidth = 0;
    private int mHeight = 0;

    private Context mContext = null;
    private ArrayList<FavInfo> mFavList = new ArrayList<FavInfo>();
    private final int TYPE_TITLE = 0;
    private final int TYPE_LIST = 1;
    /**
     * Expanded flag and channel list per group, keyed by FavInfo.db_id and shared by a group's
     * title and list rows.
     */
    private Map<Integer, FavStateInfo> mFavStates_map = new HashMap<>();

    public FavListMgrAdapter(Context context) {
        mContext = context;
        mWidth = context.getResources().getDisplayMetrics().widthPixels;
        mHeight = context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Gives every group passed in a collapsed state with an empty channel list and two consecutive
     * rows; for groups [A, B] the rows are [A, A, B, B].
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
                mFavList.add(favList.get(i / 2));
            } else {
                mFavList.add(favList.get(i / 2));
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        Log.d(TAG, TAG + ".getCount : " + mFavList.size());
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

            if (convertView == null) {
                FavHolder holder = new FavHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.favlist_title, null);
                holder.txtName = (SegoTextView) convertView.findViewById(R.id.txt_name);
                Log.d(TAG, TAG + ".getView.name : " + mFavList.get(position).name);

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
                // The management layout holds a SwipeListView; recycled rows are not cleared here
                // because setListViewHeight replaces their adapter.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.favlist_mgr_item, null);
                holder.listView = (SwipeListView) convertView.findViewById(R.id.chanlist);
                convertView.setTag(holder);
            } else {
                holder = (FavHolder) convertView.getTag();
            }
            FavStateInfo fInfo = mFavStates_map.get(mFavList.get(position).db_id);
            setListViewHeight(holder.listView, fInfo);
        }
        return convertView;
    }

    /**
     * Either row of a group may be passed; the expanded flag is flipped first and the group's
     * channels are fetched again in both directions.
     */
    public void openFavListItem(int position) {
        FavStateInfo fi = mFavStates_map.get(mFavList.get(position).db_id);
        fi.state = !fi.state;
        new MemberTask().execute(position);
    }


    /**
     * Wires a new ChanMgrAdapter's edit actions to this group's channels, then fixes the list
     * height so every channel row shows when the group is expanded.
     */
    private void setListViewHeight(final SwipeListView listview, FavStateInfo info) {
        boolean state = info.state;

        // This is the same list object the FavStateInfo holds, so removals and renames below
        // persist in the group's state across redraws.
        final ArrayList<ChanInfo> chanList = info.chanlist;

        Log.i(TAG, "setListViewHeight,state:" + info.state + ",chanlist size:" + info.chanlist.size());

        final ChanMgrAdapter adapter = new ChanMgrAdapter(mContext, chanList);
        adapter.setOnChanMgrAdapterListener(new ChanMgrAdapter.OnChanMgrAdapterListener() {

            @Override
            public void onEditAction(String editType, View v) {

                // getPositionForView returns AdapterView.INVALID_POSITION (-1) for a view not in
                // the list, which the range check below rejects.
                final int position = listview.getPositionForView(v);

                // The dialogs and popup below cast mContext, so the adapter must be built with an
                // Activity.
                final AppDelegate mAppDel = (AppDelegate) mContext.getApplicationContext();
                final RcAction mRcAction = mAppDel.getRcAction();

                final ChanInfo mChanInfo = position >= 0 && position < chanList.size()
                        ? chanList.get(position) : null;
                Log.d(TAG, TAG + ".mOnChanMgrAdapterListener.position: " + position);

                if (position >= 0 && position < chanList.size()) {

                    if (editType.equals("favor")) {
                        // Opens a group-membership popup for the tapped channel; when the popup
                        // reports the channel was taken out of a group, it is dropped from this
                        // group's list.
                        GroupPopupMenu mGroupPopupMenu = new GroupPopupMenu((Activity) mContext,
                                new NesTVCallback.CancelGroupMember() {

                                    @Override
                                    public void cancel_group_member_success() {
                                        // Removes by object identity, which works because
                                        // mChanInfo was taken from this same list.
                                        chanList.remove(mChanInfo);

                                        notifyDataSetChanged();
                                    }

                                }
                                , mWidth, mHeight, mChanInfo.db_id, GroupPopupMenu.WhereShowPop.ACC);

                        mGroupPopupMenu.show(v);
                    } else if (editType.equals("lock")) {

                        // Flips 0 to 1 and 1 to 0; the local copy is changed first so the redraw
                        // shows the new value without waiting for a reply.
                        int lock = (mChanInfo.lock + 1) % 2;
                        mChanInfo.lock = lock;

                        // The request names the channel by db_id with the attribute and its new
                        // value as a string.
                        byte[] mJsonText = JsonPacker.modifyChanAttrJsonText(mChanInfo.db_id, "lock", String.valueOf(lock));
                        mRcAction.modifyChanAttr(mJsonText);
                        // Re-rendering the outer list rebuilds the inner adapter from the updated
                        // chanList.
                        notifyDataSetChanged();
                    } else if (editType.equals("skip")) {
                        // Same toggle as lock, for the skip attribute: 1 becomes 0 and 0 becomes
                        // 1.
                        int hide = (mChanInfo.skip + 1) % 2;
                        mChanInfo.skip = hide;

                        byte[] mJsonText = JsonPacker.modifyChanAttrJsonText(mChanInfo.db_id, "skip", String.valueOf(hide));
                        mRcAction.modifyChanAttr(mJsonText);
                        notifyDataSetChanged();
                    } else if (editType.equals("name")) {

                        // The rename dialog returns the db_id and the new name, which are sent as
                        // a name change and then applied locally.
                        new NesTVDialog((Activity) mContext, new NesTVCallback.ResetChanNameCallback() {
                            @Override
                            public void confirm_reset_chan_name(int db_id, String name) {
                                byte[] mJsonText = JsonPacker.modifyChanAttrJsonText(db_id, "name", name);
                                mRcAction.modifyChanAttr(mJsonText);

                                // Every entry with that db_id is renamed, not only the first.
                                for (ChanInfo c : chanList) {
                                    if (c.db_id == db_id) {
                                        c.name = name;
                                    }
                                }
                                notifyDataSetChanged();
                            }
                        }, DialogType.ResetChanName, mWidth, mHeight, mChanInfo).show();

                    } else if (editType.equals("del")) {
                        new NesTVDialog((Activity) mContext, new NesTVCallback.DelConfirmCallback() {
                            @Override
                            public void confirm_to_del(ChanInfo info) {
                                // The request uses the tapped channel's db_id, while the local
                                // removal below matches on chan_num of the channel the dialog
                                // returns.
                                byte[] mJsonText = JsonPacker.modifyChanAttrJsonText(mChanInfo.db_id, "del", "");
                                mRcAction.modifyChanAttr(mJsonText);
                                int index = -1;
                                // The loop does not stop at a match, so when several channels
                                // share a chan_num the last one is removed; with none, the list is
                                // left unchanged.
                                for (int i = 0; i < chanList.size(); i++) {
                                    ChanInfo c = chanList.get(i);
                                    if (c.chan_num == info.chan_num) {
                                        index = i;
                                    }
                                }
                                if (index != -1) {

                                    chanList.remove(index);
                                }
                                notifyDataSetChanged();
                            }
                        }, DialogType.DelConfirm, mWidth, mHeight, mChanInfo).show();
                    }
                }

            }
        });

        listview.setAdapter(adapter);
        int totalHeight = 0;

        if (state) {
            for (int i = 0, len = adapter.getCount(); i < len; i++) {
                View listItem = adapter.getView(i, null, listview);

                listItem.measure(0, 0);
                Log.i(TAG, "getMeasuredHeight :" + listItem.getMeasuredHeight());

                // Each row's measured height is padded by one eighth in integer arithmetic, for
                // example 65 px gives 65 * 9 / 8 = 73; no divider term is added.
                totalHeight += (listItem.getMeasuredHeight()) * 9 / 8;
            }
        }
        Log.d(TAG, TAG + ".totalHeight : " + totalHeight + ",listview height:" + listview.getHeight());

        ViewGroup.LayoutParams params = listview.getLayoutParams();
        // A collapsed group keeps totalHeight at 0, so its list takes no height.
        params.height = totalHeight;
        Log.d(TAG, TAG + ".totalHeight : " + totalHeight + ",params.height:" + params.height);
        listview.setLayoutParams(params);

        adapter.notifyDataSetChanged();

    }

    @Override
    public int getItemViewType(int position) {
        // Even rows are titles and odd rows channel lists, matching the pairs built by
        // resetFavList.
        return position % 2 == 0 ? TYPE_TITLE : TYPE_LIST;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    private class FavHolder {
        SegoTextView txtName;
        SwipeListView listView;
    }

    private class MemberTask extends AsyncTask<Integer, Void, Void>
            implements RcActionCallback.GetChanGroupMemberCallback {
        /**
         * Initialised on construction, so these run on the thread that creates the task.
         */
        private AppDelegate mAppDel = (AppDelegate) mContext.getApplicationContext();
        private RcAction mRcAction = mAppDel.getRcAction();
        /**
         * Set in doInBackground and read by the success callback to find the group; it stays -1
         * when RcAction is null.
         */
        private int position = -1;

        protected void onPreExecute() {
            Log.d(TAG, TAG + ".GroupTask.onPreExecute");
            super.onPreExecute();
            if (mRcAction != null) {
                // Registers this task for the channel-member result before the request is sent.
                mRcAction.setCallback(this);
            }
        }

        @Override
        protected Void doInBackground(Integer... params) {

            Log.d(TAG, TAG + ".GroupTask.doInBackground");
            if (mRcAction != null) {
                position = params[0];
                mRcAction.getChanGroupMember(mFavList.get(position).db_id);
            }
            return null;
        }

        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
            Log.d(TAG, TAG + ".GroupTask.onProgressUpdate");
            // Runs on the UI thread, so getView redraws the group's list with the stored channels.
            notifyDataSetChanged();
        }

        @Override
        public void get_chan_group_member_success(
                ArrayList<ChanInfo> chanList) {
            Log.i(TAG, "get_chan_group_member_success,chanList size:" + chanList.size());
            try {

                // Any failure while looking up or storing is caught and logged so publishProgress
                // below still runs.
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
            Log.d(TAG, TAG + ".GroupTask.get_chan_group_member_failed");
        }
    }

    private ChanInfo chanInfo;

    @Override
    public void check_lock_pwd_success() {
        EpgChannelActivity.mInstance.onChange(chanInfo, null);
    }
}
