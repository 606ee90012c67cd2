/*
 * Shows the channels of a remote device as a paged, editable list: loading starts in
 * onRefreshChanList, and on scroll idle at either end chanDownload asks ChannelTask for the
 * neighbouring page, which updateChanList splices into mTVList. Edits start in the adapter
 * listener or a dialog, change the chosen ChanInfo in place, send a JSON request through RcAction
 * and wait for a callback. Every callback, whether from the task, RcAction, the dialogs or the
 * group popup, posts an integer code to mHandler, and handleMessage does the view work. mChanInfo
 * and mModifyChanInfo carry the item being edited from the edit action to its callback, so an edit
 * must begin in onEditAction before any of those callbacks dereference them.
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

import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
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
import com.drabenex.android.remoteClient.upnp.RcAction;
import com.drabenex.android.remoteClient.util.AppDelegate;
import com.drabenex.android.remoteClient.util.ChannelTask;
import com.drabenex.android.remoteClient.util.JsonPacker;
import com.drabenex.android.remoteClient.util.UpdateDeviceNotify;
import com.drabenex.android.smartRC.R;
import com.drabenex.smartrc.util.DialogType;

import java.util.ArrayList;

public class ChanMgrRadioFragment extends ChanBaseActivity implements ChannelTask.ChanCallback,
															RcActionCallback.ModifyChanInfoCallback,NesTVCallback.ResetChanNameCallback,NesTVCallback.DelConfirmCallback,NesTVCallback.AddChanGroupCallback,Handler.Callback, NesTVCallback.CancelGroupMember {
	private static final String TAG = "ChanMgrRadioFragment";
	/**
	 * Screen size in pixels, read once in initialComponent and passed to every dialog and popup
	 * this screen opens.
	 */
	private int mWidth = 0;
    private int mHeight = 0;
    private Handler mHandler = null;
    private RcAction mRcAction = null;
    /**
     * Static, so the getters below return the list view and adapter of the most recently created
     * instance, or null before any onCreate.
     */
    private static SwipeListView mTVListView = null;
    private static ChanMgrAdapter mTVListAdapater = null;
    /**
     * Backing list shared with the adapter; updateChanList reads its first and last entries as the
     * lowest and highest loaded chan_num.
     */
    private ArrayList<ChanInfo> mTVList = new ArrayList<ChanInfo>();
    private View downloadView = null;
    private View footerView = null;
    private SegoTextView loadfailedTxt = null;
    private LinearLayout loadingLayout = null;
    private ChannelTask mChanTask = null;
	/**
	 * onEditAction sets both fields to the same object, so writes through mModifyChanInfo change
	 * the listed item itself.
	 */
	private ChanInfo mChanInfo = null;
	private ChanInfo mModifyChanInfo = null;
	private byte[] mJsonText = null;
	/**
	 * Recorded in onScroll so that message 5 can scroll back to the first row that was visible
	 * before the list grew.
	 */
	private int mVisibleLastIndex = 0;
  	private int mVisibleItemCount = 0;
	
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "ChanMgrRadioFragment.onCreate");
		setContentView(R.layout.chan_mgr_tv_or_radio_fragment);
        initialComponent();
    }

    @Override
	protected void onResume() {
		super.onResume();
		// Registers this screen with RcAction again on each resume, so RcAction replies reach it
		// once it is back in front.
		if ( mRcAction != null) {
			mRcAction.setCallback(this);
			mRcAction.addCallback(this);
		}
	}
    
	@Override
	protected void updateData() {
		onRefreshChanList();
	}
	
	public static ChanMgrAdapter getTVListAdapater() {
        return mTVListAdapater;
    }
	
	public static SwipeListView getTVListView() {
        return mTVListView;
    }
	 
	/**
	 * mHandler is created before ChannelTask, which is given it, and header and footer are added
	 * before setAdapter, so list positions count the header as row 0.
	 */
	private void initialComponent() {
		mWidth = getResources().getDisplayMetrics().widthPixels;   
        mHeight = getResources().getDisplayMetrics().heightPixels;
        mHandler = new Handler(this);
        mRcAction = ((AppDelegate)getApplicationContext()).getRcAction();        
        downloadView = getLayoutInflater().inflate(R.layout.chan_download, null);
        footerView = getLayoutInflater().inflate(R.layout.chan_download, null);
        loadfailedTxt = (SegoTextView)downloadView.findViewById(R.id.loadfailed_txt);
        loadingLayout = (LinearLayout)downloadView.findViewById(R.id.loading_layout);
        // The task reports through both this ChanCallback and mHandler.
        mChanTask = new ChannelTask(this, mHandler, this, ChannelTask.ChanListType.MgrChan, 2);
        mTVListAdapater = new ChanMgrAdapter(this, mTVList);
        mTVListAdapater.setOnChanMgrAdapterListener(mOnChanMgrAdapterListener);
        SwingBottomInAnimationAdapter animationAdapter = new SwingBottomInAnimationAdapter(mTVListAdapater);
        mTVListView = (SwipeListView)findViewById(R.id.chanlist);        
        mTVListView.setDragSort(ChanMgrActivity.isDragSort);
        // The download view is the header and a copy of it the footer. They carry the loading and
        // load-failed indicators that the message codes toggle.
        mTVListView.addHeaderView(downloadView);
        mTVListView.addFooterView(footerView);
        mTVListView.setOffsetLeft(100f);
        animationAdapter.setAbsListView(mTVListView);
        mTVListView.setAdapter(animationAdapter);
        mTVListView.setSwipeListViewListener(new BaseSwipeListViewListener());
        mTVListView.setOnScrollListener(mOnScrollListener);        
        mTVListView.setDropListener(onDrop);
        // First load; later pages come only from scrolling, since chanDownload needs a non-empty
        // list.
        onRefreshChanList();
    }
	
	/**
	 * Starts the load only when the device is connected and RcAction exists; otherwise it shows
	 * the disconnect dialog and leaves the list as it is.
	 */
	private void onRefreshChanList(){		
    	if (UpdateDeviceNotify.getInstance().getConnState() && (mRcAction != null)) {
         	Log.d(TAG, "ChanMgrRadioFragment.getCriticalChanNum 8");
         	mChanTask.getCriticalChanNum();
        } else {
        	new NesTVDialog(this, null, DialogType.DisconUrl, mWidth, mHeight, null).show();
        }
    }

	/**
	 * Uses an edge chan_num as the anchor: the first item for GET_ABOVE, the last for GET_BELOW.
	 * With items numbered 5 to 24, GET_BELOW sends 24. It does nothing on an empty list.
	 */
	private void chanDownload(ChannelTask.GetLocation getLocation) {
        int curChanNum = 0;
        int curChanCount = mTVListAdapater.getCount();
        if (curChanCount > 0) {
            if (getLocation == ChannelTask.GetLocation.GET_ABOVE) {
            	curChanNum = mTVListAdapater.getItem(0).chan_num;
            } else {
            	curChanNum = mTVListAdapater.getItem(curChanCount-1).chan_num;
            }
            Log.d(TAG, "ChanMgrRadioFragment.chanDownload.curChanNum : "+curChanNum);
            mChanTask.getChanList(getLocation, curChanNum);
        }
    }
    
	/**
	 * Searches only the visible rows, by identity, for the edited item. Row i maps to mTVList
	 * index i - 1 because of the header, so an item at row 3 is put back at index 2. If the item
	 * is off screen the list is not changed and only the redraw happens.
	 */
	private void updateView(ChanInfo item, ChanInfo modifyItem){	
		int start = mTVListView.getFirstVisiblePosition();
		// a reload may have emptied the list since the last layout
		int end = Math.min(mTVListView.getLastVisiblePosition(), mTVListView.getAdapter().getCount() - 1);		
		Log.d(TAG, "ChanMgrRadioFragment.updateView.start: " + start);
		Log.d(TAG, "ChanMgrRadioFragment.updateView.end: " + end);		
		for (int i = start; i <= end; i++) {
			if(item == mTVListView.getItemAtPosition(i)){
				Log.d(TAG, "ChanMgrRadioFragment.updateView.i : " + i);
				mTVList.remove(item);
				if(i!=0)	
					mTVList.add(i - 1, modifyItem);
				else
					mTVList.add(i, modifyItem);
				break;
			}
		}		
		mTVListAdapater.notifyDataSetChanged();
	}
	
    /**
     * Prepends the page if all of it lies below the current first number and appends it if it lies
     * above the current last number; any other page is not added. With 20..39 loaded, a page 0..19
     * gives 20 > 19 and is prepended. An empty list counts as 0..0, so a first page numbered above
     * 0 is appended. The adapter is notified through message 5 on the handler's thread, not here.
     */
    public void updateChanList(ArrayList<ChanInfo> chanList) {
    	Log.d(TAG, "ChanMgrRadioFragment.updateChanList");
    	int firstNum = 0;
    	int lastNum = 0;
    	int firstPartNum = 0;
    	int lastPartNum = 0;
    	
    	if (mTVList.size() == 0) {
    		firstNum = 0;
    		lastNum = 0;
    	} else {
    		firstNum = mTVList.get(0).chan_num;
    		lastNum = mTVList.get(mTVList.size() - 1).chan_num;
    	}
    	
    	if (chanList.size() == 0) {
    		firstPartNum = 0;
    		lastPartNum = 0;
    	} else {
    		firstPartNum = chanList.get(0).chan_num;
    		lastPartNum = chanList.get(chanList.size() - 1).chan_num;
    	}
    	if (firstNum > lastPartNum) {
    		Log.d(TAG, "ChanMgrRadioFragment.updateChanList.GET_ABOVE");
    		mTVList.addAll(0, chanList);
    	} else if (lastNum < firstPartNum) {
    		Log.d(TAG, "ChanMgrRadioFragment.updateChanList.GET_BELOW");
    		mTVList.addAll(chanList);
    	}
    	// UPDATE_SUCCESS
    	mHandler.sendEmptyMessage(5);
    }
    
    /**
     * When disabled, empties the list so the next load starts from nothing.
     */
    public void refreshBtnUpdate(boolean enable) {
    	Log.d(TAG, "ChanMgrRadioFragment.refreshBtnUpdate");
    	if (!enable) {
    		mTVList.clear();
    		mTVListAdapater.notifyDataSetChanged();
        }
    }
    
    /**
     * The favour group was added, so the item is marked favor 1 and its row is refreshed through
     * message 0.
     */
    @Override
	public void add_chan_group_update() {
		Log.d(TAG, "ChanMgrRadioFragment.modify_chaninfo_success");
		mModifyChanInfo.favor = 1;
		// REFRESH_ITEM
		mHandler.sendEmptyMessage(0);
	}
    
    /**
     * The local fields were changed before the request, so success only has to redraw the row.
     */
    @Override
    public void modify_chaninfo_success() {
    	Log.d(TAG, "ChanMgrRadioFragment.modify_chaninfo_success");
		mHandler.sendEmptyMessage(0);
	}

	@Override
	public void modify_chaninfo_failed() {
		Log.d(TAG, "ChanMgrRadioFragment.modify_chaninfo_failed");
		mHandler.sendEmptyMessage(9);
	}
	
	/**
	 * The name is set locally first; the row shows it once modify_chaninfo_success posts message
	 * 0.
	 */
	@Override
	public void confirm_reset_chan_name(int db_id, String name) {
		Log.d(TAG, "ChanMgrRadioFragment.confirm_reset_chan_name");
		mModifyChanInfo.name = name;
		mJsonText = JsonPacker.modifyChanAttrJsonText(db_id, "name", name);
		mRcAction.modifyChanAttr(mJsonText);
	}
	
	/**
	 * The row is removed at once, and message 15 packs the delete with mChanInfo's db_id, which is
	 * the item the dialog was opened for.
	 */
	@Override
	public void confirm_to_del(ChanInfo info) {
		Log.d(TAG, "ChanMgrRadioFragment.confirm_to_del");
		mTVList.remove(info);
		mTVListAdapater.notifyDataSetChanged();
		// sends the delete request to the device
		mHandler.sendEmptyMessage(15);
	}

	/**
	 * favor opens the group popup, lock and skip toggle a 0/1 flag and send it, and name and del
	 * open dialogs whose answers come back through confirm_reset_chan_name and confirm_to_del.
	 */
	private ChanMgrAdapter.OnChanMgrAdapterListener mOnChanMgrAdapterListener = new ChanMgrAdapter.OnChanMgrAdapterListener() {		
		@Override
		public void onEditAction(String editType, View v) {
			int position = mTVListView.getPositionForView(v);
			Log.d(TAG, "ChanMgrRadioFragment.mOnChanMgrAdapterListener.position: " + position);
			// list positions are shifted by one for the header view
			if (position > 0) {
				position--;
				if (position < mTVList.size()) {
					mChanInfo = mTVList.get(position);
					mModifyChanInfo = mChanInfo;
					if (editType.equals("favor")) {
						GroupPopupMenu mGroupPopupMenu = new GroupPopupMenu(
								ChanMgrRadioFragment.this, ChanMgrRadioFragment.this,
								mWidth, mHeight, mChanInfo.db_id, GroupPopupMenu.WhereShowPop.ACC);
						mGroupPopupMenu.show(v);
					}else if (editType.equals("lock")) {
						// Toggles between 0 and 1: lock 1 gives 2 % 2 = 0 and lock 0 gives 1.
						int lock = (mChanInfo.lock + 1) % 2;
						mModifyChanInfo.lock = lock; 
						mJsonText = JsonPacker.modifyChanAttrJsonText(mChanInfo.db_id, "lock", String.valueOf(lock));
						mRcAction.modifyChanAttr(mJsonText);
					} else if (editType.equals("skip")) {
						int hide = (mChanInfo.skip + 1) % 2;
						mModifyChanInfo.skip = hide;
						mJsonText = JsonPacker.modifyChanAttrJsonText(mChanInfo.db_id, "skip", String.valueOf(hide));
						mRcAction.modifyChanAttr(mJsonText);
					} else if (editType.equals("name")) {
						new NesTVDialog(ChanMgrRadioFragment.this, ChanMgrRadioFragment.this, 
								DialogType.ResetChanName, mWidth, mHeight, mChanInfo).show();

					} else if (editType.equals("del")) {
						new NesTVDialog(ChanMgrRadioFragment.this, ChanMgrRadioFragment.this, 
								DialogType.DelConfirm, mWidth, mHeight, mChanInfo).show();
					}
				}
			}
		}
	};
	
    private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
        @Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // The last visible row is first + count - 1: first 10 and count 6 give 15.
            mVisibleItemCount = visibleItemCount;
            mVisibleLastIndex = firstVisibleItem + visibleItemCount - 1;
        }

        @Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
            // When scrolling stops with row 0, the header, in view, the page above is requested;
            // when the last row, the footer, is in view, the page below is requested. On a short
            // list both requests can be sent.
            if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) 
            									&& (mTVListView.getFirstVisiblePosition() == 0)) {
            	Log.d(TAG, "ChanMgrRadioFragment.onScrollStateChanged.first");
            	chanDownload(ChannelTask.GetLocation.GET_ABOVE);
            }
            if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) 
            									&& (mTVListView.getLastVisiblePosition() == mTVListView.getCount() - 1)) {
            	Log.d(TAG, "ChanMgrRadioFragment.onScrollStateChanged.last");
            	chanDownload(ChannelTask.GetLocation.GET_BELOW);
            }
        }
    };
    
    private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			// from and to are used directly as adapter indices. dir is true when the item moves to
			// an equal or higher chan_num; both chan_order values and the service type go to the
			// device.
			if (from != to) {
				ChanInfo fromItem = mTVListAdapater.getItem(from);
				ChanInfo toItem = mTVListAdapater.getItem(to);
				boolean dir = fromItem.chan_num <= toItem.chan_num;
				RcAction rcAction = ((AppDelegate)getApplicationContext()).getRcAction();
				rcAction.modifyChanNum(JsonPacker.modifyChanNumJsonText(fromItem.chan_order, toItem.chan_order, fromItem.service_type, dir), new RcActionCallback.MoveChannelCallback() {
					@Override
					public void onMoveChannelSuccess() {
						// REFRESH_LIST
						mHandler.sendEmptyMessage(1);
					}

					@Override
					public void onMoveChannelFailed() {

					}
				});
				// The adapter reorders at once, without waiting for the device's reply.
				mTVListAdapater.update(from, to);
			}
		}
	};

	@Override
	public void cancel_group_member_success() {
		// Removal from the group clears favor and refreshes the row.
		mModifyChanInfo.favor = 0;
		mHandler.sendEmptyMessage(0);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Messages that arrive when there is no decor view are consumed and ignored.
		if (getWindow().getDecorView() == null) {
            return true;
        }
        // Codes: 0 redraws the edited row, 9 reports a failed edit, 1 reloads, 5, 6, 7 and 4 drive
        // the load indicators and 15 sends a delete.
        switch (msg.what) {
            case 0: {
                Log.d(TAG, "ChanMgrRadioFragment.REFRESH_ITEM");
                updateView(mChanInfo, mModifyChanInfo);
                break;
            }
            case 9: {
                Toast.makeText(this, getString(R.string.modify_failure), Toast.LENGTH_SHORT).show();
                break;
            }
            case 1: {
                Log.d(TAG, "ChanMgrRadioFragment.REFRESH_LIST");
                onRefreshChanList();
                break;
            }
            case 5: {
                Log.d(TAG, "ChanMgrRadioFragment.UPDATE_SUCCESS");
                mTVListAdapater.notifyDataSetChanged();
                // Restores the first previously visible row: last 15 and count 6 give 15 - 6 + 1 =
                // 10.
                mTVListView.setSelection(mVisibleLastIndex - mVisibleItemCount + 1);
                loadfailedTxt.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                break;
            }
            case 6: {
                Log.d(TAG, "ChanMgrRadioFragment.UPDATE_FAILED");
                loadfailedTxt.setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.GONE);
                break;
            }
            case 7: {
                loadfailedTxt.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
                break;
            }
            case 4: {
                Log.d(TAG, "ChanMgrRadioFragment.UPDATE_END");
                loadfailedTxt.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                Toast.makeText(this, getString(R.string.update_end), Toast.LENGTH_SHORT).show();
                break;
            }
            case 15: {
            	mJsonText = JsonPacker.modifyChanAttrJsonText(mChanInfo.db_id, "del", "");
            	mRcAction.modifyChanAttr(mJsonText);
                break;
            }

            default:
                break;
        }
		// The footer copy shows the header's loading state.
		footerView.findViewById(R.id.loadfailed_txt).setVisibility(loadfailedTxt.getVisibility());
		footerView.findViewById(R.id.loading_layout).setVisibility(loadingLayout.getVisibility());
		// Returning false lets the Handler's own handleMessage run as well, which for a plain
		// Handler does nothing.
		return false;
	}
}
