/*
 * An activity that shows a device's TV channel list in a swipeable, drag-sortable list and lets
 * the user change a channel's favourite group, lock, skip, name or deletion through the
 * application's RcAction. Channel pages reach updateChanList from ChannelTask and are put before
 * or after mTVList, and scrolling to either end at rest asks for the next page above or below.
 * Edits go out as JSON built by JsonPacker, and the success and failure callbacks post numbered
 * messages to mHandler, whose handleMessage does the view updates. mChanInfo and mModifyChanInfo
 * hold the row last acted on and are shared by the popup, dialog and callback paths, so any
 * callback applies to the row tapped most recently.
 */
package com.drabenex.android.remoteClient.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fortysevendeg.swipelistview.SwipeListView;
import com.fortysevendeg.swipelistview.SwipeListViewListener;
import com.mobeta.android.dslv.DragSortListView;
import com.drabenex.android.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;
import com.drabenex.android.remoteClient.activity.ChanMgrActivity;
import com.drabenex.android.remoteClient.adapter.ChanMgrAdapter;
import com.drabenex.android.remoteClient.callback.NesTVCallback;
import com.drabenex.android.remoteClient.callback.RcActionCallback;
import com.drabenex.android.remoteClient.gui.GroupPopupMenu;
import com.drabenex.android.remoteClient.gui.NesTVDialog;
import com.drabenex.android.remoteClient.gui.SegoTextView;
import com.drabenex.android.remoteClient.struct.ChanInfo;
import com.drabenex.android.remoteClient.struct.FavInfo;
import com.drabenex.android.remoteClient.upnp.RcAction;
import com.drabenex.android.remoteClient.util.AppDelegate;
import com.drabenex.android.remoteClient.util.ChannelTask;
import com.drabenex.android.remoteClient.util.JsonPacker;
import com.drabenex.android.remoteClient.util.UpdateDeviceNotify;
import com.drabenex.android.smartRC.R;
import com.drabenex.smartrc.util.DialogType;

import java.util.ArrayList;

/**声道管理 -- 视频列表**/

public class ChanMgrTVFragment extends ChanBaseActivity implements ChannelTask.ChanCallback, 
																   RcActionCallback.ModifyChanInfoCallback,
																   NesTVCallback.ResetChanNameCallback,
																   NesTVCallback.DelConfirmCallback,
																   NesTVCallback.AddChanGroupCallback,
																   Handler.Callback,
																   NesTVCallback.CancelGroupMember,
																   RcActionCallback.GetGroupInfoCallback {
	
	private static final String TAG = "ChanMgrTVFragment";
	/**
	 * Screen size in pixels, passed to every popup and dialog this screen opens.
	 */
	private int mWidth = 0, mHeight = 0;
	
	private Handler   mHandler   = null;
	private RcAction  mRcAction  = null;
	
	/**
	 * Static, so getTVListView and getTVListAdapater return the list and adapter of the most
	 * recently created instance.
	 */
	private static SwipeListView mTVListView = null;
	private static ChanMgrAdapter mTVListAdapater = null;
	private ArrayList<ChanInfo> 	   mTVList        = new ArrayList<ChanInfo>();
	
	/**
	 * Two inflated copies of the same download layout: the header's status views are kept as
	 * fields, and handleMessage copies their visibility onto the footer.
	 */
	private View downloadView = null;
	private View footerView = null;
	private SegoTextView loadfailedTxt = null;
	private LinearLayout loadingLayout = null;
	
	/**
	 * Shares mHandler with this activity; handleMessage cases 4, 6 and 7 are not sent anywhere in
	 * this class.
	 */
	private ChannelTask   mChanTask = null;
	private ChanInfo	  mChanInfo = null;
	private ChanInfo	  mModifyChanInfo = null;
	private byte[] 		  mJsonText       = null;
	
	/**
	 * Refreshed on every scroll and used by message 5 to bring the list back to the same first row
	 * after new data is shown.
	 */
	private int           mVisibleLastIndex = 0;
	private int           mVisibleItemCount = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, TAG + ".onCreate");
		
		setContentView(R.layout.chan_mgr_tv_or_radio_fragment);
		
		initialComponent();
	}
	
	/**
	 * Only logs swipe events; onChangeSwipeMode returns 1 whatever the position.
	 */
	private SwipeListViewListener mSwipeListViewListener = new SwipeListViewListener() {
		
		@Override
		public void onStartOpen(int arg0, int arg1, boolean arg2) {
			Log.d(TAG, TAG + ".onStartOpen.arg0 : " + arg0);
			Log.d(TAG, TAG + ".onStartOpen.arg1 : " + arg1);
			Log.d(TAG, TAG + ".onStartOpen.arg2 : " + arg2);
			
		}
		
		@Override
		public void onStartClose(int arg0, boolean arg1) {
			Log.d(TAG, TAG + ".onStartClose.arg0 : " + arg0);
			Log.d(TAG, TAG + ".onStartClose.arg1 : " + arg1);
		}
		
		@Override
		public void onOpened(int arg0, boolean arg1) {
			Log.d(TAG, TAG + ".onOpened.arg0 : " + arg0);
			Log.d(TAG, TAG + ".onOpened.arg1 : " + arg1);
		}
		
		@Override
		public void onMove(int arg0, float arg1) {
			Log.d(TAG, TAG + ".onMove.arg0 : " + arg0);
			Log.d(TAG, TAG + ".onMove.arg1 : " + arg1);
		}
		
		@Override
		public void onListChanged() {
			
		}
		
		@Override
		public void onLastListItem() {
			
		}
		
		@Override
		public void onFirstListItem() {
			
		}
		
		@Override
		public void onDismiss(int[] arg0) {
			
		}
		
		@Override
		public void onClosed(int arg0, boolean arg1) {
			Log.d(TAG, TAG + ".onClosed.arg0: " + arg0);
			Log.d(TAG, TAG + ".onClosed.arg1: " + arg1);
		}
		
		@Override
		public void onClickFrontView(int arg0) {
			Log.d(TAG, TAG + ".onClickFrontView");
		}
		
		@Override
		public void onClickBackView(int arg0) {
			Log.d(TAG, TAG + ".onClickBackView");
		}
		
		@Override
		public void onChoiceStarted() {
			
		}
		
		@Override
		public void onChoiceEnded() {
			
		}
		
		@Override
		public void onChoiceChanged(int arg0, boolean arg1) {
			Log.d(TAG, TAG + ".onChoiceChanged.arg0: " + arg0);
			Log.d(TAG, TAG + ".onChoiceChanged.arg1: " + arg1);

		}
		
		@Override
		public int onChangeSwipeMode(int arg0) {
			Log.d(TAG, TAG + ".onChangeSwipeMode.arg0: " + arg0);
			return 1;
		}
	};
	
	private ChanMgrAdapter.OnChanMgrAdapterListener mOnChanMgrAdapterListener = new ChanMgrAdapter.OnChanMgrAdapterListener() {

		@Override
		public void onEditAction(String editType, View v) {
			// The position counts the header as row 0, so it must be shifted before indexing
			// mTVList.
			int position = mTVListView.getPositionForView(v);
			Log.d(TAG, TAG + ".mOnChanMgrAdapterListener.position: " + position);
			// skip the header view
			position--;
			// Drops taps that do not map to a data row: the header becomes -1, and with 20
			// channels the footer at list position 21 becomes 20, which fails the size check.
			if((position >= 0) && (position < mTVList.size())) {
				ChanInfo info = mTVList.get(position);
				// Both fields point at the same ChanInfo, so setting lock or skip on
				// mModifyChanInfo changes the row in mTVList at once, before the device answers.
				mChanInfo = info;
				mModifyChanInfo = info;
				if (editType.equals("favor")) {
					GroupPopupMenu mGroupPopupMenu = 
							new GroupPopupMenu(ChanMgrTVFragment.this, 
											   ChanMgrTVFragment.this, 
											   mWidth, 
											   mHeight, 
											   info.db_id, 
											   GroupPopupMenu.WhereShowPop.ACC);

					mGroupPopupMenu.show(v);
				} else if (editType.equals("lock")) {
					Log.d(TAG, TAG + ".mOnChanMgrAdapterListener.lock");
					// Flips between 0 and 1: lock 0 gives 1 and lock 1 gives 0.
					int lock = (info.lock + 1) % 2;
					mModifyChanInfo.lock = lock;
					mJsonText = JsonPacker.modifyChanAttrJsonText(info.db_id, "lock", String.valueOf(lock));
	                mRcAction.modifyChanAttr(mJsonText);
				} else if (editType.equals("skip")) {
					Log.d(TAG, TAG + ".mOnChanMgrAdapterListener.hide");
					int hide = (info.skip + 1) % 2;
					mModifyChanInfo.skip = hide;
					mJsonText = JsonPacker.modifyChanAttrJsonText(info.db_id, "skip", String.valueOf(hide));
	                mRcAction.modifyChanAttr(mJsonText);
				} else if (editType.equals("name")) {
					// This activity is the dialog's callback target, and confirm_reset_chan_name
					// sends the new name.
					new NesTVDialog(ChanMgrTVFragment.this, 
									ChanMgrTVFragment.this, 
									DialogType.ResetChanName, 
									mWidth, 
									mHeight,
									info).show();
				} else if (editType.equals("del")) {
					// Confirming calls confirm_to_del, which removes the row locally and then
					// sends the delete.
					new NesTVDialog(ChanMgrTVFragment.this, 
									ChanMgrTVFragment.this, 
									DialogType.DelConfirm, 
									mWidth, 
									mHeight,
									info).show();
				} 
			}
		}
	};
	
	private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
		
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			mVisibleItemCount = visibleItemCount;
			// Index of the last visible list position, header included; for example
			// firstVisibleItem 3 with 8 visible gives 10.
			mVisibleLastIndex = firstVisibleItem + visibleItemCount - 1;
		}
		
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
			// At rest with the header row showing, the page before the first loaded channel is
			// requested; if the whole list fits on screen, both this request and the one below can
			// fire.
			if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && mTVListView.getFirstVisiblePosition() == 0) {
				Log.d(TAG, TAG + ".onScrollStateChanged.first");
				chanDownload(ChannelTask.GetLocation.GET_ABOVE);
			}
			
			if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && mTVListView.getLastVisiblePosition() == (mTVListView.getCount() - 1)) {
				Log.d(TAG, TAG + ".onScrollStateChanged.last");
				chanDownload(ChannelTask.GetLocation.GET_BELOW);
			}
		}
	};
	
	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener()
    {
        public void drop(int from, int to)
        {
        	if (from != to) {
                ChanInfo ci1 = mTVListAdapater.getItem(from);
                ChanInfo ci2 = mTVListAdapater.getItem(to);
                
                boolean dir = true;
                // Direction comes from the channel numbers: dropping channel 12 onto channel 5
                // gives false, the upward move.
                if (ci1.chan_num > ci2.chan_num) {
                	//false if upper the chan; true if down the chan
                	dir = false; //向上
                } else {
                	dir = true;//向下
                }
                
                // Success posts message 1, which reloads from onRefreshChanList instead of
                // patching single rows; failure leaves the list as it is.
                RcAction rcAction = ((AppDelegate)getApplicationContext()).getRcAction();
                rcAction.modifyChanNum(JsonPacker.modifyChanNumJsonText(ci1.chan_order, ci2.chan_order, ci1.service_type, dir), new RcActionCallback.MoveChannelCallback() {
					
					public void onMoveChannelSuccess() {
						mHandler.sendEmptyMessage(1);
					}
					
					public void onMoveChannelFailed() {}
				});
            }
        }
    };

	@Override
	protected void onResume() {
		// The callbacks are registered again on each resume, since cancel_group_member_success
		// switches the RcAction callback to the group-info one.
		super.onResume();
		
		if(mRcAction != null){
    		mRcAction.setCallback((RcActionCallback.ModifyChanInfoCallback)this);
    		mRcAction.addCallback(this);
		}
	}

	@Override
	protected void updateData(){
		onRefreshChanList();
	}
	
	/**
	 * Order matters: mHandler must exist before ChannelTask is built, and the header and footer
	 * are added before setAdapter, which older Android versions require for header views.
	 */
	private void initialComponent(){
		mWidth  = getResources().getDisplayMetrics().widthPixels;
		mHeight = getResources().getDisplayMetrics().heightPixels;
		
		mHandler = new Handler(this);
		mRcAction = ((AppDelegate)this.getApplicationContext()).getRcAction();
		
		downloadView = getLayoutInflater().inflate(R.layout.chan_download, null);
		footerView = getLayoutInflater().inflate(R.layout.chan_download, null);
		loadfailedTxt = (SegoTextView) downloadView.findViewById(R.id.loadfailed_txt);
		loadingLayout = (LinearLayout) downloadView.findViewById(R.id.loading_layout);
		
		mChanTask = new ChannelTask(this, mHandler, this, ChannelTask.ChanListType.MgrChan, 1);
		
		mTVListAdapater = new ChanMgrAdapter(this, mTVList);
		mTVListAdapater.setOnChanMgrAdapterListener(mOnChanMgrAdapterListener);
		SwingBottomInAnimationAdapter animationAdapter = new SwingBottomInAnimationAdapter(mTVListAdapater);
		
		mTVListView = (SwipeListView) findViewById(R.id.chanlist);
		// The footer is a copy of the header view with the same loading and failure indicators,
		// so they show at whichever end is visible.
		mTVListView.addHeaderView(downloadView);
		mTVListView.addFooterView(footerView);
		mTVListView.setOffsetLeft(100f);
		animationAdapter.setAbsListView(mTVListView);
		// The drag-sort setting is read once, when the list is built.
		mTVListView.setDragSort(ChanMgrActivity.isDragSort);
		mTVListView.setAdapter(animationAdapter);
		mTVListView.setSwipeListViewListener(mSwipeListViewListener);
		mTVListView.setOnScrollListener(mOnScrollListener);
		mTVListView.setDrawingCacheEnabled(false);
		mTVListView.setDropListener(onDrop);
		onRefreshChanList();
	}
	
	private void onRefreshChanList() {

		// Without a connection or an RcAction, only a disconnect dialog with no callback is shown
		// and the list is left unchanged.
		if (UpdateDeviceNotify.getInstance().getConnState() && mRcAction != null) {

			Log.d(TAG, TAG + ".getCriticalChanNum 9");
			
			mChanTask.getCriticalChanNum();
		} else {
			new NesTVDialog(this, null, DialogType.DisconUrl, mWidth, mHeight,null).show();
		}
	}
	
	/**
	 * Pages are anchored on the first or last loaded channel number, read from the inner adapter,
	 * whose index 0 is the first data row and not the header. With an empty list nothing is
	 * requested, so paging waits until a load has filled something.
	 */
	private void chanDownload (ChannelTask.GetLocation getLocation) {

		int curChanCount = mTVListAdapater.getCount();
		if(curChanCount > 0) {
			int curChanNum;
			if(getLocation == ChannelTask.GetLocation.GET_ABOVE) {
				curChanNum = mTVListAdapater.getItem(0).chan_num;
			} else {
				curChanNum = mTVListAdapater.getItem(curChanCount - 1).chan_num;
			}
			Log.d(TAG, TAG + ".chanDownload.curChanNum : " + curChanNum);
			mChanTask.getChanList(getLocation, curChanNum);
		}
		
	}
	
	/**
	 * Rows are searched only in the visible range, and each is compared by reference.
	 */
	private void updateView(ChanInfo item, ChanInfo modifyItem) {
		int start = mTVListView.getFirstVisiblePosition();
		// a reload may have emptied the list since the last layout
		int end = Math.min(mTVListView.getLastVisiblePosition(), mTVListView.getAdapter().getCount() - 1);
		
		Log.d(TAG, TAG + ".updateView.item: " + item + ",modifyintem:" + modifyItem);
		if (item == null || modifyItem == null) {
			return;
		}
		Log.d(TAG, TAG + ".updateView.item.skip: " + item.skip);
		Log.d(TAG, TAG + ".updateView.modifyItem.skip: " + modifyItem.skip);
		Log.d(TAG, TAG + ".updateView.start: " + start);
		Log.d(TAG, TAG + ".updateView.end: " + end);
		for(int i = start; i <= end; i++) {
			if(item == mTVListView.getItemAtPosition(i)) {
				Log.d(TAG, TAG + ".updateView.i : " + i);
				// As the callers pass the same object twice, this puts the row back at its own
				// index: list position 4 is data index 3, and it is removed and added again at 3.
				mTVList.remove(item);
				// list positions are shifted by the header view
				if (i != 0) {
					mTVList.add(i - 1, modifyItem);
				} else {
					mTVList.add(i, modifyItem);
				}
				break;
			}
		}
		// Called even when the row is off screen, so a change already made in place is still
		// redrawn.
		mTVListAdapater.notifyDataSetChanged();
	}

	/**
	 * A page is added only when it lies wholly before or wholly after the loaded range. If 20–39
	 * are loaded, a page of 0–19 is put in front because 20 > 19, while 40–59 is appended because
	 * 39 < 40, and an overlapping page is ignored. With an empty list both bounds are 0, so a page
	 * is appended only if its first number is above 0.
	 */
	@Override
	public void updateChanList(ArrayList<ChanInfo> chanList) {
		Log.d(TAG, TAG + ".updateChanList");
		
		int firstNum = 0, lastNum = 0, firstPartNum = 0, lastPartNum  = 0;
		
		if(mTVList.size() != 0) {
			firstNum = mTVList.get(0).chan_num;
			lastNum = mTVList.get(mTVList.size() - 1).chan_num;
		}
		
		if(chanList.size() != 0) {
			firstPartNum = chanList.get(0).chan_num;
			lastPartNum = chanList.get(chanList.size() - 1).chan_num;
		}
		
		if(firstNum > (lastPartNum)) {
			Log.d(TAG, TAG + ".updateChanList.GET_ABOVE");
			mTVList.addAll(0, chanList);
		}else if (lastNum < (firstPartNum)){
			Log.d(TAG, TAG + ".updateChanList.GET_BELOW");
			mTVList.addAll(chanList);
		} 
		
		// Sent even when nothing was added, so the loading indicators are still hidden.
		mHandler.sendEmptyMessage(5);
	}

	@Override
	public void refreshBtnUpdate(boolean enable) {
		Log.d(TAG, TAG + ".refreshBtnUpdate");
		// A disabled refresh button empties the list until the next load.
		if(!enable) {
			mTVList.clear();
			mTVListAdapater.notifyDataSetChanged();
		}
	}

	@Override
	public void add_chan_group_update() {
		Log.d(TAG, TAG + ".modify_chaninfo_success");
		// The channel is marked a favourite before the row is redrawn.
		mModifyChanInfo.favor = 1;
		mHandler.sendEmptyMessage(0);
	}
	
	@Override
	public void modify_chaninfo_success() {
		Log.d(TAG, TAG + ".modify_chaninfo_success");
		mHandler.sendEmptyMessage(0);
	}

	@Override
	public void modify_chaninfo_failed() {
		Log.d(TAG, TAG + ".modify_chaninfo_failed");
		// Only shows a toast; a lock or skip value already flipped in place keeps its new value.
		mHandler.sendEmptyMessage(9);
	}

	@Override
	public void confirm_reset_chan_name(int db_id,String name) {
		Log.d(TAG, TAG + ".confirm_reset_chan_name");
		// The name changes locally first, and the success callback then redraws the row.
		mModifyChanInfo.name = name;
		Log.d(TAG, TAG + ".db_id: " + db_id);
		Log.d(TAG, TAG + ".type: name");
		Log.d(TAG, TAG + ".value: " + name);
		mJsonText = JsonPacker.modifyChanAttrJsonText(db_id, "name", name);
        mRcAction.modifyChanAttr(mJsonText);
	}

	@Override
	public void confirm_to_del(ChanInfo info) {
		Log.d(TAG, TAG + ".confirm_to_del");
		// The row is removed before the device is told; the later success then runs updateView,
		// which finds no match and only notifies the adapter.
		mTVList.remove(info);
		mTVListAdapater.notifyDataSetChanged();
		mHandler.sendEmptyMessage(15);
		
	}


	@Override
	public boolean handleMessage(Message msg) {
		// Returning true here consumes the message without touching views.
		if (getWindow().getDecorView() == null) {
			return true;
		}
		
		switch (msg.what) {
		case 0:
			Log.d(TAG, TAG + ".REFRESH_ITEM");
			updateView(mChanInfo, mModifyChanInfo);
			break;
			
		case 1:
			Log.d(TAG, TAG + ".REFRESH_LIST");
			onRefreshChanList();
			break;
			
		case 5:
			Log.d(TAG, TAG + ".UPDATE_SUCCESS");
			mTVListAdapater.notifyDataSetChanged();
			// Restores the first visible row recorded by the scroll listener, so rows put in front
			// do not jump the view.
			mTVListView.setSelection(mVisibleLastIndex - mVisibleItemCount + 1);
			loadfailedTxt.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.GONE);
			break;
		case 6:
			Log.d(TAG, TAG + ".UPDATE_FAILED");
			loadfailedTxt.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.GONE);
			break;
		case 4:
			Log.d(TAG, TAG + ".UPDATE_END");
			loadfailedTxt.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.GONE);
			Toast.makeText(this, getString(R.string.update_end), Toast.LENGTH_SHORT).show();
			break;
		case 7:
			// loading
			loadfailedTxt.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.VISIBLE);
			break;
		case 9:
			Toast.makeText(this, getString(R.string.modify_failure), Toast.LENGTH_SHORT).show();
			break;
		case 15:
			// delete the channel on the device
			mJsonText = JsonPacker.modifyChanAttrJsonText(mChanInfo.db_id, "del", "");
	        mRcAction.modifyChanAttr(mJsonText);
			break;
			
		default:
			break;
		}
		// The footer copy shows the header's loading state.
		footerView.findViewById(R.id.loadfailed_txt).setVisibility(loadfailedTxt.getVisibility());
		footerView.findViewById(R.id.loading_layout).setVisibility(loadingLayout.getVisibility());
		// Returning false also lets Handler.handleMessage run, as Handler.Callback specifies.
		return false;
	}

	public static ChanMgrAdapter getTVListAdapater() {
		return mTVListAdapater;
	}

	public static SwipeListView getTVListView() {
		return mTVListView;
	}

	public static void setTVListView(SwipeListView mTVListView) {
		ChanMgrTVFragment.mTVListView = mTVListView;
	}

	@Override
	public void cancel_group_member_success() {
		// Switches the RcAction callback so the group query below reports to
		// get_grouplist_success.
		mRcAction.setCallback((RcActionCallback.GetGroupInfoCallback)ChanMgrTVFragment.this);
		mRcAction.getChanGroupInfoAndTag(mChanInfo.db_id);
	}

	@Override
	public void get_grouplist_success(ArrayList<FavInfo> groupList) {
		// If any group still tags the channel, its favourite flag is kept; otherwise it is
		// cleared. The row is redrawn in both cases.
		for(FavInfo fi : groupList){
			if(fi.tag){
				mHandler.sendEmptyMessage(0);
				return;
			}
		}
		
		mModifyChanInfo.favor = 0;
		mHandler.sendEmptyMessage(0);
	}

	@Override
	public void get_grouplist_failed() {}
	
}
