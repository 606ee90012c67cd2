/*
 * Shows the remote box's normal channel list as a scrolling list that grows in pages, and reacts
 * to user actions on it. ChannelTask fetches channel batches and reports through updateChanList.
 * The batches are merged into mTVList, and a message to mHandler refreshes the adapter and the
 * loading indicators. A tap hands the chosen channel and the whole list to EpgChannelActivity. A
 * right drag asks RcAction to run that channel on the box. Scrolling to the header or footer
 * requests the batch above or below, and a broadcast or updateData can restart loading from
 * getCriticalChanNum.
 */
package com.drabenex.android.remoteClient.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

public class ChanTVFragment extends ChanBaseActivity implements ChannelTask.ChanCallback, RcActionCallback.RunChanCallback, RcActionCallback.CheckLockPWDCallback, Handler.Callback , InstaneouseCallback.GenaDtvDatabaseCallback{
	private final static String TAG = "ChanTVFragment";
	
	/**
	 * Screen size in pixels, read once in initialComponent and passed to every disconnect dialog.
	 */
	private int mWidth = 0;
	private int mHeight = 0;
	/**
	 * Bound to this class's handleMessage and also given to ChannelTask, so UI updates for loading
	 * state run on the main thread.
	 */
	private Handler mHandler = null;
	private AppDelegate mAppDel = null;
	private RcAction mRcAction = null;
	
	private ListView mTVListView = null;
	/**
	 * One contiguous run of channels: updateChanList only prepends or appends a batch after
	 * comparing end chan_num values. The adapter is reset with this same list instance, and the
	 * EPG callbacks receive it too.
	 */
	private ArrayList<ChanInfo> mTVList = new ArrayList<ChanInfo>();
	private ChanListAdapter mTVListAdapater = null;
	private View downloadView = null;
	private View footerView = null;
	private SegoTextView loadfailedTxt = null;
	private LinearLayout loadingLayout = null;
	
	private ChannelTask mChanTask = null;
	/**
	 * Last channel tapped or dragged right; check_lock_pwd_success reopens it once a lock password
	 * is accepted.
	 */
	private ChanInfo mChanInfo = null;
	/**
	 * Both are written by onScroll and read in handleMessage case 5 to restore the scroll position
	 * after the adapter is reset.
	 */
	private int mVisibleLastIndex = 0;
	private int mVisibleItemCount = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "ChanTVFragment.onCreate");
		setContentView(R.layout.chan_tv_or_radio_or_hd_fragment);
		IntentFilter intentFilter = new IntentFilter("ACTION_CHECK_BOX_CUR_PLAY_SERVICE");
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(mReceiver, intentFilter);
		initialComponent();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		if (null != mRcAction) {
			// Registers again on every resume; onDestroy removes it.
			mRcAction.addCallback(this);
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
		if (null != mRcAction) {
			mRcAction.removeCallback(this);
		}
	}
	
	private void initialComponent(){
		mWidth = getResources().getDisplayMetrics().widthPixels;
    	mHeight = getResources().getDisplayMetrics().heightPixels;
		
		mHandler = new Handler(this);
		
		mAppDel = (AppDelegate)this.getApplicationContext();
		mRcAction = mAppDel.getRcAction();
		if (null != mRcAction) {
			mRcAction.setCallback((RcActionCallback.RunChanCallback)this);
			mRcAction.setCallback((RcActionCallback.CheckLockPWDCallback)this);
			mRcAction.addCallback(this);
		}
		
		mChanTask = new ChannelTask(this, mHandler, this, ChannelTask.ChanListType.NormalChan, 1);
		
		// Inflated twice because a View can have only one parent, and the header and the footer
		// each need their own copy.
		downloadView = getLayoutInflater().inflate(R.layout.chan_download, null);
		footerView = getLayoutInflater().inflate(R.layout.chan_download, null);
        loadfailedTxt = (SegoTextView)downloadView.findViewById(R.id.loadfailed_txt);
        loadingLayout = (LinearLayout)downloadView.findViewById(R.id.loading_layout);
		mTVListView = (ListView)this.findViewById(R.id.chanlist);
		mTVListAdapater = new ChanListAdapter(this, mTVList);
		SwingBottomInAnimationAdapter animationAdapter = new SwingBottomInAnimationAdapter(mTVListAdapater);
		animationAdapter.setAbsListView(mTVListView);
		// The footer is a copy of the header view that shows the same loading and failed
		// indicators. Because of the header, adapter positions are offset by one from mTVList
		// indices.
		mTVListView.addHeaderView(downloadView);
		mTVListView.addFooterView(footerView);
		mTVListView.setAdapter(animationAdapter);
		mTVListView.setOnScrollListener(mOnScrollListener);
		mTVListView.setOnTouchListener(new ListViewDragListener(mTVListView, mOnDragCallbacks));
		mTVListView.setOnItemClickListener(mOnItemClickListener);
		
		// When connected, the first load starts here. Otherwise a disconnect dialog is shown.
		if (UpdateDeviceNotify.getInstance().getConnState() && mRcAction != null) {
			Log.d(TAG, "ChanTVFragment.getCriticalChanNum 4");
			mChanTask.getCriticalChanNum();
		} else {
			new NesTVDialog(ChanTVFragment.this, null, DialogType.DisconUrl, mWidth, mHeight, null).show();
		}
	}
	
	/**
	 * Asks for the batch next to the current edge: for GET_ABOVE it passes the first item's
	 * chan_num, and otherwise the last item's. With an empty adapter nothing is requested, so the
	 * first load must come from getCriticalChanNum.
	 */
	private void chanDownload(ChannelTask.GetLocation location) {
		int curChanNum = 0;
		int curChanCount = mTVListAdapater.getCount();
		
		if (curChanCount > 0) {
			if (location == ChannelTask.GetLocation.GET_ABOVE) {
				curChanNum = mTVListAdapater.getItem(0).chan_num;
			} else {
				curChanNum = mTVListAdapater.getItem(curChanCount - 1).chan_num;
			}
			Log.d(TAG, "ChanTVFragment.chanDownload.curChanNum : " + curChanNum);
			mChanTask.getChanList(location, curChanNum);
		}
	}
	
	@Override
	public void updateChanList(ArrayList<ChanInfo> chanList) {
		Log.d(TAG, "ChanTVFragment.updateChanList");
		int firstNum = 0;
		int lastNum = 0;
		int firstPartNum = 0;
		int lastPartNum = 0;
		if (mTVList.size() != 0) {
			firstNum = mTVList.get(0).chan_num;
			lastNum = mTVList.get(mTVList.size() - 1).chan_num;
		}
		
		if (chanList.size() != 0) {
			firstPartNum = chanList.get(0).chan_num;
			lastPartNum = chanList.get(chanList.size() - 1).chan_num;
		}
		
		Log.d(TAG, "ChanTVFragment.firstNum: " + firstNum);
		Log.d(TAG, "ChanTVFragment.lastNum: " + lastNum);
		Log.d(TAG, "ChanTVFragment.firstPartNum : " + firstPartNum);
		Log.d(TAG, "ChanTVFragment.lastPartNum: " + lastPartNum);
		
		// On an empty list firstNum and lastNum are 0, so any batch starting above 0 is appended.
		// An empty batch gives lastPartNum 0 and adds nothing.
		if (firstNum > lastPartNum) {
			Log.d(TAG, "ChanTVFragment.updateChanList.GET_ABOVE");
			mTVList.addAll(0, chanList);
		} else if (lastNum < firstPartNum){
			Log.d(TAG, "ChanTVFragment.updateChanList.GET_BELOW");
			mTVList.addAll(chanList);
		}
		
		// update success
		mHandler.sendEmptyMessage(5);
	}
	
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			Log.d(TAG, "ChanTVFragment.mOnItemClickListener.position: " + position);
			// position 0 is the header view
			int chanPosition = position - 1;
			if (chanPosition >= 0 && chanPosition < mTVList.size()) {
				mChanInfo = mTVList.get(chanPosition);
				EpgChannelActivity.mInstance.onChange(mChanInfo, mTVList);
			}
		}
	};
	
	BroadcastReceiver mReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals("ACTION_CHECK_BOX_CUR_PLAY_SERVICE")){
				Log.d(TAG, "action = " +  action);
				checkBoxCurPlayServiceChange();
			}
		}
	};
	
	public void checkBoxCurPlayServiceChange() {
		// Reloads from getCriticalChanNum only when the adapter reports that the box's playing
		// service changed; otherwise the broadcast is only logged.
		if (mTVListAdapater.isCurBoxPlayServiceChange()) {
			Log.d(TAG, "ChanTVFragment.checkBoxCurPlayServiceChange, true");
			if (UpdateDeviceNotify.getInstance().getConnState() && mRcAction != null) {
				Log.d(TAG, "ChanTVFragment.getCriticalChanNum 13");
				mChanTask.getCriticalChanNum();
			} else {
				new NesTVDialog(ChanTVFragment.this, null, DialogType.DisconUrl, mWidth, mHeight, null).show();
			}
		} else {
			Log.d(TAG, "ChanTVFragment.checkBoxCurPlayServiceChange, false");
		}
	}
	
	@Override
	public void refreshBtnUpdate(boolean enable) {
		Log.d(TAG, "ChanTVFragment.refreshBtnUpdate");
		if (!enable) {
			mTVList.clear();
			mTVListAdapater.restItems(mTVList);
			mTVListAdapater.notifyDataSetChanged();
		}
	}
	
	@Override
	public void run_chan_failed() {
		// zap channel failed
		mHandler.sendEmptyMessage(16);
	}
	
	@Override
	public void check_lock_pwd_success() {
		// Uses the channel saved by the last tap or right drag, with the current list.
		EpgChannelActivity.mInstance.onChange(mChanInfo, mTVList);
	}
	
	@Override
	protected void updateData() {
		// Same connection check as initialComponent: a reload when connected, otherwise the
		// disconnect dialog.
		if (UpdateDeviceNotify.getInstance().getConnState() && mRcAction != null) {
			Log.d(TAG, "ChanTVFragment.getCriticalChanNum 15");
			mChanTask.getCriticalChanNum();
		} else {
			new NesTVDialog(ChanTVFragment.this, null, DialogType.DisconUrl, mWidth, mHeight, null).show();
		}
	}
	
	private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScroll(AbsListView view, int firstposition, int showcount, int totalcount) {			
			mVisibleItemCount = showcount;
			// Example: firstposition 3 and showcount 5 give last index 7. Positions count the
			// header.
			mVisibleLastIndex = firstposition + showcount - 1;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int state) {
			// Position 0 is the header, so an idle stop with the header in view loads the batch
			// above.
			if (state == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && mTVListView.getFirstVisiblePosition() == 0) {
				Log.d(TAG, "ChanTVFragment.onScrollStateChanged.first");
				chanDownload(ChannelTask.GetLocation.GET_ABOVE);
			}
			
			// getCount includes the header and the footer, so this matches when the footer is in
			// view. If the whole list fits on screen, both requests are made in the same idle
			// event.
			if (state == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && mTVListView.getLastVisiblePosition() == (mTVListView.getCount() - 1)) {
				Log.d(TAG, "ChanTVFragment.onScrollStateChanged.last");
				chanDownload(ChannelTask.GetLocation.GET_BELOW);
			}
		}
	};
	
	private ListViewDragListener.OnDragCallbacks mOnDragCallbacks = new ListViewDragListener.OnDragCallbacks() {
    	
        @Override
        public boolean startDrag(int position) {
            Log.d(TAG, "ChanTVFragment.startDrag");
			return true;
        }
 
        @Override
        public void onDragLeft(ListView listView, int[] reverseSortedPositions) {
            Log.d(TAG, "ChanTVFragment.onDragLeft");
        }
 
        @Override
        public void onDragRight(ListView listView, int[] reverseSortedPositions) {
            Log.d(TAG, "ChanTVFragment.onDragRight");
            // Each dragged position is shifted by one for the header, and its channel is run in
            // turn; mChanInfo ends as the last one handled.
            for (int position : reverseSortedPositions) {
            	int chanPosition = position - 1;
    			if (chanPosition >= 0 && chanPosition < mTVList.size()) {
    				mChanInfo = mTVList.get(chanPosition);
    				if (mRcAction != null) {
        				mRcAction.runChan(mChanInfo.service_type, mChanInfo.db_id);
        			}
    			}
            }	
        }
    };

	@Override
	public boolean handleMessage(Message msg) {
		boolean ret = false;
		
		if (this.getWindow().getDecorView() == null) {
			ret = true;
		} else {
			switch (msg.what) {
			case 5:
				Log.d(TAG, "ChanTVFragment.UPDATE_SUCCESS");
				mTVListAdapater.restItems(mTVList);
				// Reduces to the first visible position from the last onScroll: last index 7 and
				// count 5 give 7 - 5 + 1 = 3. After a prepend, position 3 now shows one of the
				// newly added rows.
				mTVListView.setSelection(mVisibleLastIndex - mVisibleItemCount + 1);
				loadfailedTxt.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.GONE);
				break;
			case 6:
				Log.d(TAG, "ChanTVFragment.UPDATE_FAILED");
				loadfailedTxt.setVisibility(View.VISIBLE);
				loadingLayout.setVisibility(View.GONE);
				break;
			case 4:
				Log.d(TAG, "ChanTVFragment.UPDATE_END");
				loadfailedTxt.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.GONE);
				// The toast is shown only while the window's decor view is visible, so a hidden
				// screen gets no message.
				if (this.getWindow().getDecorView().getVisibility() == View.VISIBLE) {
					Toast.makeText(this, getString(R.string.update_end), Toast.LENGTH_SHORT).show();
				}
				break;
			case 7:
				// loading
				loadfailedTxt.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.VISIBLE);
				break;
			case 16:
				Log.d(TAG, "ChanTVFragment.ZAP_CHAN_FAILED");
				if (this.getWindow().getDecorView().getVisibility() == View.VISIBLE) {
					Toast.makeText(this, getString(R.string.zap_chan_failed), Toast.LENGTH_SHORT).show();
				}
			default:
				break;
			}
		}
		
		// The footer copy shows the header's loading state.
		footerView.findViewById(R.id.loadfailed_txt).setVisibility(loadfailedTxt.getVisibility());
		footerView.findViewById(R.id.loading_layout).setVisibility(loadingLayout.getVisibility());
		return ret;
	}
}
