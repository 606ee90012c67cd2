/*
 * Shows a channel list loaded in batches from a ChannelTask, and lets the user open a channel by
 * tapping it or switch the receiver to it by dragging it right. When scrolling stops at the header
 * or footer, the task is asked for channels above the first or below the last loaded channel
 * number. updateChanList merges each batch into mTVList and posts message 5. handleMessage then
 * refreshes the adapter and the loading views on the main thread. Zap failures reported by
 * RcAction arrive as message 16 and become a toast.
 */
package com.drabenex.android.remoteClient.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.drabenex.android.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;
import com.drabenex.android.remoteClient.activity.EpgChannelActivity;
import com.drabenex.android.remoteClient.adapter.ChanListAdapter;
import com.drabenex.android.remoteClient.callback.InstaneouseCallback;
import com.drabenex.android.remoteClient.callback.RcActionCallback;
import com.drabenex.android.remoteClient.gui.ListViewDragListener;
import com.drabenex.android.remoteClient.gui.NesTVDialog;
import com.drabenex.android.remoteClient.gui.SegoTextView;
import com.drabenex.android.remoteClient.struct.ChanInfo;
import com.drabenex.android.remoteClient.upnp.RcAction;
import com.drabenex.android.remoteClient.util.AppDelegate;
import com.drabenex.android.remoteClient.util.ChannelTask;
import com.drabenex.android.remoteClient.util.UpdateDeviceNotify;
import com.drabenex.android.smartRC.R;
import com.drabenex.smartrc.util.DialogType;

import java.util.ArrayList;

/**
 * Registers with RcAction for zap failures and lock-password results, and with ChannelTask for
 * list batches and refresh-button state. Handler.Callback makes it the receiver of every mHandler
 * message.
 */
public class ChanHDFragment extends ChanBaseActivity
    implements ChannelTask.ChanCallback, RcActionCallback.RunChanCallback,
    RcActionCallback.CheckLockPWDCallback, Handler.Callback,
    InstaneouseCallback.GenaDtvDatabaseCallback {
    private static final String TAG = "ChanHDFragment";

    /**
     * Screen size in pixels, read in initialComponent and passed to each disconnection dialog.
     */
    private int mWidth = 0;
    private int mHeight = 0;

    private Handler mHandler = null;
    private AppDelegate mAppDel = null;
    private RcAction mRcAction = null;

    private ListView mTVListView = null;
    private ArrayList<ChanInfo> mTVList = new ArrayList<ChanInfo>();
    private ChanListAdapter mTVListAdapater = null;

    private View downloadView = null;
    private View footerView = null;
    private SegoTextView loadfailedTxt = null;
    private LinearLayout loadingLayout = null;

    private ChannelTask mChanTask = null;
    /**
     * Channel last chosen by a click or a right drag; check_lock_pwd_success reuses it, so it
     * stays null until one of those happens.
     */
    private ChanInfo mChanInfo = null;

    /**
     * Last visible position and visible row count from the most recent onScroll; handleMessage
     * derives the first visible row from them.
     */
    private int mVisibleLastIndex = 0;
    private int mVisibleItemCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "ChanHDFragment.onCreate");
        setContentView(R.layout.chan_tv_or_radio_or_hd_fragment);
        initialComponent();

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mRcAction != null) {
            mRcAction.addCallback(this);
        }
    }

    private void initialComponent() {
        mWidth = getResources().getDisplayMetrics().widthPixels;
        mHeight = getResources().getDisplayMetrics().heightPixels;
        // Created on the thread running onCreate, so handleMessage runs there even when messages
        // are posted from another thread.
        mHandler = new Handler(this);
        mAppDel = (AppDelegate) getApplicationContext();
        mRcAction = mAppDel.getRcAction();
        if (mRcAction != null) {
            // RcAction offers a setCallback for each callback interface, so each cast selects one
            // registration.
            mRcAction.setCallback((RcActionCallback.RunChanCallback) this);
            mRcAction.setCallback((RcActionCallback.CheckLockPWDCallback) this);
        }
        // The task reports back both through this activity's callbacks and through mHandler, so it
        // can send the status codes that handleMessage switches on.
        mChanTask = new ChannelTask(this, mHandler, this, ChannelTask.ChanListType.NormalChan,
            3);

        // Inflated twice because one view cannot be both header and footer; only the header's
        // widgets are kept in fields, and handleMessage copies their visibility to the footer.
        downloadView = getLayoutInflater().inflate(R.layout.chan_download, null);
        footerView = getLayoutInflater().inflate(R.layout.chan_download, null);
        loadfailedTxt = (SegoTextView) downloadView.findViewById(R.id.loadfailed_txt);
        loadingLayout = (LinearLayout) downloadView.findViewById(R.id.loading_layout);

        mTVListView = (ListView) findViewById(R.id.chanlist);
        mTVListAdapater = new ChanListAdapter(this, mTVList);
        SwingBottomInAnimationAdapter animationAdapter = new SwingBottomInAnimationAdapter(
            mTVListAdapater);
        animationAdapter.setAbsListView(mTVListView);

        // The download view is the header and a copy of it the footer, so item positions are
        // offset by one; the click and drag handlers subtract 1.
        mTVListView.addHeaderView(downloadView);
        mTVListView.addFooterView(footerView);
        mTVListView.setAdapter(animationAdapter);
        mTVListView.setOnScrollListener(mOnScrollListener);
        mTVListView.setOnTouchListener(new ListViewDragListener(mTVListView, mOnDragCallbacks));
        mTVListView.setOnItemClickListener(mOnItemClickListener);

        // Only the first load is requested here, because chanDownload does nothing while the
        // adapter is empty. Without a connection or an RcAction, a disconnection dialog is shown
        // instead.
        if (UpdateDeviceNotify.getInstance().getConnState() && mRcAction != null) {
            Log.d(TAG, "ChanHDFragment.getCriticalChanNum 5");
            mChanTask.getCriticalChanNum();
        } else {
            new NesTVDialog(this, null, DialogType.DisconUrl, mWidth, mHeight, null).show();
        }

    }

    /**
     * Asks for the next batch relative to the loaded range: it uses the first channel's number for
     * GET_ABOVE and the last channel's number otherwise. An empty adapter makes no request.
     */
    private void chanDownload(ChannelTask.GetLocation getLocation) {
        int curChanCount = mTVListAdapater.getCount();
        if (curChanCount > 0) {
            int curChanNum;
            if (getLocation == ChannelTask.GetLocation.GET_ABOVE) {
                curChanNum = mTVListAdapater.getItem(0).chan_num;
            } else {
                curChanNum = mTVListAdapater.getItem(curChanCount - 1).chan_num;
            }
            Log.d(TAG, "ChanHDFragment.chanDownload.curChanNum : " + curChanNum);
            mChanTask.getChanList(getLocation, curChanNum);
        }
    }

    @Override
    public void updateChanList(ArrayList<ChanInfo> chanList) {
        Log.d(TAG, "ChanHDFragment.updateChanList");
        int firstNum = 0;
        int lastNum = 0;
        int firstPartNum = 0;
        int lastPartNum = 0;
        // With an empty list both bounds stay 0, so any batch starting above channel 0 is
        // appended.
        if (mTVList.size() != 0) {
            firstNum = mTVList.get(0).chan_num;
            lastNum = mTVList.get(mTVList.size() - 1).chan_num;
        }
        if (chanList.size() != 0) {
            firstPartNum = chanList.get(0).chan_num;
            lastPartNum = chanList.get(chanList.size() - 1).chan_num;
        }
        // Example: if the list holds 10 to 19, a batch 1 to 9 (9 < 10) is prepended and a batch 20
        // to 29 (20 > 19) is appended. A batch overlapping 10 to 19 matches neither and is
        // dropped, and an empty batch (0 and 0) changes nothing.
        if (firstNum > lastPartNum) {
            Log.d(TAG, "ChanHDFragment.updateChanList.GET_ABOVE");
            mTVList.addAll(0, chanList);
        } else if (lastNum < firstPartNum) {
            Log.d(TAG, "ChanHDFragment.updateChanList.GET_BELOW");
            mTVList.addAll(chanList);
        }
        // update success
        mHandler.sendEmptyMessage(5);
    }

    @Override
    public void refreshBtnUpdate(boolean enable) {
        Log.d(TAG, "ChanHDFragment.refreshBtnUpdate");
        // A disabled refresh button empties both the list and the adapter; true leaves them
        // unchanged.
        if (!enable) {
            mTVList.clear();
            mTVListAdapater.restItems(mTVList);
        }
    }

    @Override
    public void run_chan_failed() {
        // zap channel failed
        mHandler.sendEmptyMessage(16);
    }

    @Override
    public void check_lock_pwd_success() {
        // Opens the channel held in mChanInfo once its lock password has been accepted.
        EpgChannelActivity.mInstance.onChange(mChanInfo, mTVList);
    }

    @Override
    protected void updateData() {
        // Requests the starting range again without clearing mTVList, or shows the disconnection
        // dialog, the same way initialComponent does.
        if (UpdateDeviceNotify.getInstance().getConnState() && mRcAction != null) {
            Log.d(TAG, "ChanHDFragment.getCriticalChanNum 6");
            mChanTask.getCriticalChanNum();
        } else {
            new NesTVDialog(this, null, DialogType.DisconUrl, mWidth, mHeight, null).show();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returns true, consuming the message, when there is no decor view to update; every other
        // path returns false.
        if (this.getWindow().getDecorView() == null) {
            return true;
        }
        switch (msg.what) {
        case 5: // update success
            Log.d(TAG, "ChanHDFragment.UPDATE_SUCCESS");
            mTVListAdapater.restItems(mTVList);
            // mVisibleLastIndex - mVisibleItemCount + 1 equals the last firstVisibleItem, e.g. 7 -
            // 5 + 1 = 3, so the list stays at the row the user was on.
            mTVListView.setSelection(mVisibleLastIndex - mVisibleItemCount + 1);
            loadfailedTxt.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
            break;
        case 6: // update failed
            Log.d(TAG, "ChanHDFragment.UPDATE_FAILED");
            loadfailedTxt.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
            break;
        case 4: // update end
            Log.d(TAG, "ChanHDFragment.UPDATE_END");
            loadfailedTxt.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
            // The toast appears only while the window is visible.
            if (this.getWindow().getDecorView().getVisibility() == View.VISIBLE) {
                Toast.makeText(this, getString(R.string.update_end), Toast.LENGTH_SHORT).show();
            }
            break;
        case 7: // loading
            loadfailedTxt.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
            break;
        case 16: // zap channel failed
            Log.d(TAG, "ChanHDFragment.ZAP_CHAN_FAILED");
            if (this.getWindow().getDecorView().getVisibility() == View.VISIBLE) {
                Toast.makeText(this, getString(R.string.zap_chan_failed), Toast.LENGTH_SHORT)
                    .show();
            }
            break;
        default:
            break;
        }
        // The footer copy shows the header's loading state.
        footerView.findViewById(R.id.loadfailed_txt).setVisibility(loadfailedTxt.getVisibility());
        footerView.findViewById(R.id.loading_layout).setVisibility(loadingLayout.getVisibility());
        return false;
    }

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Log.d(TAG, "ChanHDFragment.mOnItemClickListener.position: " + position);
            // Subtracts the header row, so a click on the header (index -1) or on the footer
            // (index equal to the size) falls outside the bounds and is ignored.
            int index = position -= 1;
            if (index >= 0 && index < mTVList.size()) {
                mChanInfo = mTVList.get(index);
                EpgChannelActivity.mInstance.onChange(mChanInfo, mTVList);
            }
        }
    };

    private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {
            mVisibleItemCount = visibleItemCount;
            // Example: firstVisibleItem 3 with 5 visible rows gives a last index of 7.
            mVisibleLastIndex = firstVisibleItem + visibleItemCount - 1;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Position 0 is the header, and getCount includes the footer, so the last position is
            // the footer. If a short list shows both at once, both an upper and a lower batch are
            // requested.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && mTVListView.getFirstVisiblePosition() == 0) {
                Log.d(TAG, "ChanHDFragment.onScrollStateChanged.first");
                chanDownload(ChannelTask.GetLocation.GET_ABOVE);
            }
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && mTVListView.getLastVisiblePosition() == mTVListView.getCount() - 1) {
                Log.d(TAG, "ChanHDFragment.onScrollStateChanged.last");
                chanDownload(ChannelTask.GetLocation.GET_BELOW);
            }
        }
    };

    private ListViewDragListener.OnDragCallbacks mOnDragCallbacks = new ListViewDragListener.OnDragCallbacks() {

        @Override
        public boolean startDrag(int position) {
            Log.d(TAG, "ChanHDFragment.startDrag");
            return true;
        }

        @Override
        public void onDragLeft(ListView listView, int[] reversedSortedPositions) {
            // Left drags only log.
            Log.d(TAG, "ChanHDFragment.onDragLeft");
        }

        @Override
        public void onDragRight(ListView listView, int[] reversedSortedPositions) {
            Log.d(TAG, "ChanHDFragment.onDragRight");
            // Each dragged channel is zapped in turn and stored in mChanInfo, so the last one
            // processed is what a later password check opens.
            for (int position : reversedSortedPositions) {
                int index = position -= 1;
                if (index >= 0 && index < mTVList.size()) {
                    mChanInfo = mTVList.get(index);
                    if (mRcAction != null) {
                        mRcAction.runChan(mChanInfo.service_type, mChanInfo.db_id);
                    }
                }
            }
        }
    };

}
