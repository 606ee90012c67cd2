/*
 * Shows a paged channel list with a loading header and footer. When the list is scrolled to either
 * end it asks ChannelTask for more channels, then merges each returned chunk at the front or back
 * by channel number. Results and failures reach handleMessage through mHandler, which refreshes
 * the adapter, the loading indicators and toasts. Tapping a row passes the chosen channel and the
 * whole list to EpgChannelActivity, and dragging a row right calls RcAction.runChan for it. The
 * first load is started by initialComponent and again by updateData, each only while the device
 * connection is up.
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

public class ChanRadioFragment extends ChanBaseActivity implements ChannelTask.ChanCallback, RcActionCallback.RunChanCallback, RcActionCallback.CheckLockPWDCallback, Handler.Callback, InstaneouseCallback.GenaDtvDatabaseCallback{
	private final static String TAG = "ChanRadioFragment";
	private int mWidth = 0;
	private int mHeight = 0;
	private Handler mHandler = null;
	private AppDelegate mAppDel = null;
	private RcAction mRcAction = null;
	private ListView mTVListView = null;
	/**
	 * Kept in ascending chan_num order by updateChanList; the adapter is reset from this list
	 * rather than holding its own copy.
	 */
	private ArrayList<ChanInfo> mTVList = new ArrayList<ChanInfo>();
	private ChanListAdapter mTVListAdapater = null;	
	private View downloadView = null;
	private View footerView = null;
	private SegoTextView loadfailedTxt = null;
	private LinearLayout loadingLayout = null;
	private ChannelTask mChanTask = null;
	/**
	 * Last channel picked by a tap or a drag; check_lock_pwd_success reuses it, so it must be set
	 * before that callback fires.
	 */
	private ChanInfo mChanInfo = null;
	private int mVisibleLastIndex = 0;   //最后的可视项索引  
	private int mVisibleItemCount = 0;   //当前窗口可见项总数  

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "ChanRadioFragment.onCreate");
		setContentView(R.layout.chan_tv_or_radio_or_hd_fragment);	
		
		initialComponent();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Adds this activity back as a callback each time it resumes, on top of the setCallback
		// registrations made once in initialComponent.
		if(mRcAction != null){
			mRcAction.addCallback(this);
		}
	}
	
	
	private void initialComponent(){
		mWidth = getResources().getDisplayMetrics().widthPixels;
		mHeight = getResources().getDisplayMetrics().heightPixels;
		mHandler = new Handler(this); 
		
		mAppDel = (AppDelegate) getApplicationContext();
		mRcAction = mAppDel.getRcAction();
		if(mRcAction != null){
			// The casts choose which callback interface each setCallback overload registers, since
			// this class implements both.
			mRcAction.setCallback((RcActionCallback.RunChanCallback) this);
			mRcAction.setCallback((RcActionCallback.CheckLockPWDCallback) this);
		}
		
		// ChannelTask gets this activity both as context and as ChanCallback, plus mHandler, so
		// its results come back through updateChanList and handleMessage.
		mChanTask = new ChannelTask(this, mHandler, this, ChannelTask.ChanListType.NormalChan, 2);
		
		downloadView = getLayoutInflater().inflate(R.layout.chan_download, null);
		footerView = getLayoutInflater().inflate(R.layout.chan_download, null);
		// The indicators are taken from the header only; handleMessage copies their visibility
		// onto the footer's matching views.
		loadfailedTxt = (SegoTextView)downloadView.findViewById(R.id.loadfailed_txt);
		loadingLayout = (LinearLayout)downloadView.findViewById(R.id.loading_layout);
				
		mTVListView = (ListView)findViewById(R.id.chanlist);
		mTVListAdapater = new ChanListAdapter(this, mTVList);
		SwingBottomInAnimationAdapter animationAdapter = new SwingBottomInAnimationAdapter(mTVListAdapater);
		animationAdapter.setAbsListView(mTVListView);	
		// The footer is a copy of the header view; handleMessage gives it the header's loading and
		// failed indicators.
		mTVListView.addHeaderView(downloadView);	
		mTVListView.addFooterView(footerView);
		mTVListView.setAdapter(animationAdapter);
		mTVListView.setOnScrollListener(mOnScrollListener);
		mTVListView.setOnTouchListener(new ListViewDragListener(mTVListView, mOnDragCallbacks));
		mTVListView.setOnItemClickListener(mOnItemClickListener);
		
		
		// Without a live connection or an RcAction nothing is requested, so the list stays empty
		// and only the disconnect dialog appears.
		if(UpdateDeviceNotify.getInstance().getConnState() && mRcAction != null){
			Log.d(TAG, "ChanRadioFragment.getCriticalChanNum 10");
			mChanTask.getCriticalChanNum();
		}else{
			new NesTVDialog(this, null, DialogType.DisconUrl, mWidth, mHeight, null).show();
		}
	}
	
	
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Log.d(TAG, "ChanRadioFragment.mOnItemClickListener.position: " + position);
			// ListView counts the header view as position 0, so subtracting one maps the click to
			// an index in mTVList; clicks on the header or footer fall outside the range and are
			// ignored.
			position -= 1;
			if(position >= 0 && position < mTVList.size()){
				mChanInfo = mTVList.get(position);	
				EpgChannelActivity.mInstance.onChange(mChanInfo, mTVList);
			}
		}
		
	};
	
	private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {  
	  
        @Override  
        public void onScroll(AbsListView view, int firstVisibleItem,  
                int visibleItemCount, int totalItemCount) {  
        		mVisibleItemCount = visibleItemCount;
        		// Example: firstVisibleItem 3 with 5 rows shown gives a last index of 7;
        		// handleMessage later turns these back into 3.
        		mVisibleLastIndex = firstVisibleItem + visibleItemCount - 1;
        }  
  
        @Override  
        public void onScrollStateChanged(AbsListView view, int scrollState) {  
            // The top and bottom checks are independent, so a list short enough to fit on screen
            // triggers both an above and a below request when scrolling stops.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE  
                    && mTVListView.getFirstVisiblePosition() == 0) {  
                // 自动加载上一页的数据
                Log.d(TAG, "ChanRadioFragment.onScrollStateChanged.first");
                chanDownload(ChannelTask.GetLocation.GET_ABOVE);
            }
          
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE  
                    && mTVListView.getLastVisiblePosition() == (mTVListView.getCount() - 1)) {  
                // 自动加载下一页的数据
                Log.d(TAG, "ChanRadioFragment.onScrollStateChanged.last");
                chanDownload(ChannelTask.GetLocation.GET_BELOW);  
            }  
        }  
  
    };
    
    
    private ListViewDragListener.OnDragCallbacks mOnDragCallbacks = new ListViewDragListener.OnDragCallbacks() {
		
		@Override
		public boolean startDrag(int listPos) {
			Log.d(TAG, "ChanRadioFragment.startDrag");
			return true;
		}
		
		@Override
		public void onDragRight(ListView listView, int[] reverseSortedPositions) {
			Log.d(TAG, "ChanRadioFragment.onDragRight");
			// Each dragged row is offset past the header like a click; mChanInfo keeps the last
			// one handled.
			for (int position : reverseSortedPositions) {
				position -= 1;
				if(position >= 0 && position < mTVList.size()){
					mChanInfo = mTVList.get(position);
					if(mRcAction != null){
						mRcAction.runChan(mChanInfo.service_type, mChanInfo.db_id);
					}
				}				
			}
		}
		
		@Override
		public void onDragLeft(ListView listView, int[] reverseSortedPositions) {
			Log.d(TAG, "ChanRadioFragment.onDragLeft");
		}
	};
	
	
    private void chanDownload(ChannelTask.GetLocation getLocation){
		int curChanNum = 0;
		int curChanCount = mTVListAdapater.getCount();
		// An empty adapter gives no channel number to page from, so nothing is requested until an
		// initial load has filled the list.
		if(curChanCount > 0){
			if(getLocation == ChannelTask.GetLocation.GET_ABOVE){
				curChanNum = mTVListAdapater.getItem(0).chan_num;	
			}
			else{					
				curChanNum = mTVListAdapater.getItem(curChanCount - 1).chan_num;
			}
			Log.d(TAG, "ChanRadioFragment.chanDownload.curChanNum : " + curChanNum);
			
			mChanTask.getChanList(getLocation, curChanNum);	
		}
    }

	@Override
	public void updateChanList(ArrayList<ChanInfo> chanList) {
		Log.d(TAG, "ChanRadioFragment.updateChanList");
		int firstChanNum = 0;
		int lastChanNum = 0;
		int firstPartChanNum = 0;
		int lastPartChanNum = 0;
		
		// An empty current list leaves both bounds at 0, so any chunk whose first number is above
		// 0 is appended.
		if(mTVList.size() != 0){
			firstChanNum = mTVList.get(0).chan_num;
			lastChanNum = mTVList.get(mTVList.size() - 1).chan_num;
		}
		
		if(chanList.size() != 0){
			firstPartChanNum = chanList.get(0).chan_num;
			lastPartChanNum = chanList.get(chanList.size() - 1).chan_num;
		}
		
		// A chunk is placed by comparing ranges: with the list holding 10 to 20, a chunk of 1 to 9
		// is prepended and 21 to 30 is appended. A chunk overlapping the current range, such as 15
		// to 25, is dropped.
		if(firstChanNum > lastPartChanNum){
			Log.d(TAG, "ChanRadioFragment.updateChanList.GET_ABOVE");
			mTVList.addAll(0, chanList);
		}
		else if(lastChanNum < firstPartChanNum){
			Log.d(TAG, "ChanRadioFragment.updateChanList.GET_BELOW");
			mTVList.addAll(chanList);
		}
		// Sent even when nothing was merged, so the indicators are hidden and the adapter reset
		// after every reply.
		mHandler.sendEmptyMessage(5);	// update success
	}


	@Override
	public void refreshBtnUpdate(boolean isSearch) {
		Log.d(TAG, "ChanRadioFragment.refreshBtnUpdate");
		if(!isSearch){
			// Only a non-search refresh empties the list; the adapter is reset at once so the
			// stale rows disappear.
			mTVList.clear();
			mTVListAdapater.restItems(mTVList);
		}		
	}
	
	@Override
	public void run_chan_failed(){
		// Posted through mHandler so the toast is raised on the thread that owns the handler.
		mHandler.sendEmptyMessage(16);	// zap channel failed
	}
	
	@Override
	public void check_lock_pwd_success(){
		// Opens the same channel view as a tap, using the channel stored in mChanInfo.
		EpgChannelActivity.mInstance.onChange(mChanInfo, mTVList);
	}

	@Override
	protected void updateData() {
		if(UpdateDeviceNotify.getInstance().getConnState() && mRcAction != null){
			Log.d(TAG, "ChanRadioFragment.getCriticalChanNum 11");
			mChanTask.getCriticalChanNum();
		}else{
			new NesTVDialog(this, null, DialogType.DisconUrl, mWidth, mHeight, null).show();
		}
	}


	@Override
	public boolean handleMessage(Message msg) {
		// Returning early skips the view updates, including the footer sync at the end.
		if (getWindow().getDecorView() == null) {
			return true;
		}
			
		switch (msg.what)
		{
			case 4:	// update end
				Log.d(TAG, "ChanRadioFragment.UPDATE_END");
				loadfailedTxt.setVisibility(View.GONE);
			    loadingLayout.setVisibility(View.GONE);
			    if(getWindow().getDecorView().getVisibility() == View.VISIBLE) {
			    	Toast.makeText(this, getString(R.string.update_end), Toast.LENGTH_SHORT).show();  
			    }
			    break;
			    
			case 5:	// update success
				Log.d(TAG, "ChanRadioFragment.UPDATE_SUCCESS");
				mTVListAdapater.restItems(mTVList);
				// mVisibleLastIndex minus mVisibleItemCount plus one gives the first visible
				// position saved by onScroll, so after the adapter reset the list returns to the
				// row that was at the top. Example: last index 7 and 5 visible rows select
				// position 3.
				mTVListView.setSelection(mVisibleLastIndex - mVisibleItemCount + 1);
				loadfailedTxt.setVisibility(View.GONE);
			    loadingLayout.setVisibility(View.GONE);
				break;
			
			case 6:	// update failed
				Log.d(TAG, "ChanRadioFragment.UPDATE_FAILED");
				loadfailedTxt.setVisibility(View.VISIBLE);//display failed txt
			    loadingLayout.setVisibility(View.GONE);
				break;
				
			case 7:	// update wait
				loadfailedTxt.setVisibility(View.GONE);
		        loadingLayout.setVisibility(View.VISIBLE);
				break;
				
			case 16:	// zap channel failed
				Log.d(TAG, "ChanRadioFragment.ZAP_CHAN_FAILED");
				if(getWindow().getDecorView().getVisibility() == View.VISIBLE) {
					Toast.makeText(this, getString(R.string.zap_chan_failed), Toast.LENGTH_SHORT).show();  
				}
				break;
				
			default:
				break;
			}
		
		// The footer copy shows the header's loading state.
		footerView.findViewById(R.id.loadfailed_txt).setVisibility(loadfailedTxt.getVisibility());
		footerView.findViewById(R.id.loading_layout).setVisibility(loadingLayout.getVisibility());
		// Returning false lets the Handler's own handleMessage run as well after this callback.
		return false;
	}
}
