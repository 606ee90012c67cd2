/*
 * A screen that lists channels and lets the user edit them, with each change sent to a remote
 * device through RcAction. Channels are loaded in blocks by a ChannelTask. Scrolling to either end
 * of the list fetches the block above or below, and updateChanList merges it in. Results from the
 * task, the device and the dialogs are posted to one Handler, and handleMessage applies them on
 * the UI thread. mChanInfo and mModifyChanInfo hold the row last picked in onEditAction, and later
 * callbacks act on that row.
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

public class ChanMgrHDFragment extends ChanBaseActivity implements ChannelTask.ChanCallback, 
	RcActionCallback.ModifyChanInfoCallback, NesTVCallback.ResetChanNameCallback, NesTVCallback.DelConfirmCallback,
	NesTVCallback.AddChanGroupCallback, NesTVCallback.CancelGroupMember, Handler.Callback
{
	private final static String TAG = "ChanMgrRadioFragment";
	
	private int mWidth = 0;
	private int mHeight = 0;
	private Handler mHandler = null;
	private RcAction mRcAction = null;
	
	/**
	 * Static, and replaced each time initialComponent runs, so the static getters return the list
	 * of the most recently created screen.
	 */
	private static SwipeListView mTVListView = null;
	private static ChanMgrAdapter mTVListAdapater = null;
	private ArrayList<ChanInfo> mTVList = new ArrayList<ChanInfo>();
	
	/**
	 * 下拉更新
	 */
	private View downloadView = null;
	private View footerView = null;
	private SegoTextView loadfailedTxt = null;
	private LinearLayout loadingLayout = null;
	
	private ChannelTask mChanTask = null;
	private ChanInfo mChanInfo = null;
	/**
	 * Assigned the same object as mChanInfo in onEditAction, so setting a field here also changes
	 * mChanInfo.
	 */
	private ChanInfo mModifyChanInfo = null; /* 需要更新的信息 */
	private byte[] mJsonText = null;
	
	/* 记录当前窗口的最后一项在列表的位置 */
	private int mVisibleLastIndex = 0;
	/* 部分可见元素的数量 */
	private int mVisibleItemCount = 0;
	
	/**
	 * 列表长按拖动接口
	 */
	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener()
	{
		@Override
		public void drop(int from, int to)
		{
			/* 起始项与终点项不同时，才算移动了  */
			if (from != to)
			{
				ChanInfo ci1 = mTVListAdapater.getItem(from);
				ChanInfo ci2 = mTVListAdapater.getItem(to);
				
				// True when the dragged row's number is not above the target's. For example,
				// dragging channel 3 onto channel 7 gives true.
				boolean dir = ci1.chan_num <= ci2.chan_num;
				
				RcAction rcAction = ((AppDelegate)getApplicationContext()).getRcAction();
				// The device receives the chan_order values of both rows and the direction. On
				// success, message 1 reloads the whole list. On failure nothing is done here.
				rcAction.modifyChanNum(JsonPacker.modifyChanNumJsonText(ci1.chan_order, ci2.chan_order, ci1.service_type, dir), 
					new RcActionCallback.MoveChannelCallback()
					{
						@Override
						public void onMoveChannelSuccess()
						{
							/* 刷新列表 */
							mHandler.sendEmptyMessage(1);
						}

						@Override
						public void onMoveChannelFailed()
						{
							
						}
					});
				
				// Reorders the adapter at once, without waiting for the device to answer.
				mTVListAdapater.update(from, to);
			}
		}
	};
	
	private ChanMgrAdapter.OnChanMgrAdapterListener mOnChanMgrAdapterListener = new ChanMgrAdapter.OnChanMgrAdapterListener()
	{
		@Override
		public void onEditAction(String editType, View v)
		{
			int position = mTVListView.getPositionForView(v);
			Log.d(TAG, "ChanMgrRadioFragment.mOnChanMgrAdapterListener.position: " + position);
	    	// The list view counts the header view, so list position 1 is mTVList index 0.
	    	position -= 1;       //加上headerView之后，下标要减去其顶部highlight的head的偏移量，否则会变成下面一行	
			if (position < 0 || position >= mTVList.size())
				return;

			mChanInfo = mTVList.get(position);
			// Both fields point to the chosen row, so later callbacks and updateView act on that
			// same object.
			mModifyChanInfo = mChanInfo;

			if (editType.equals("favor"))
			{
				GroupPopupMenu mGroupPopupMenu = new GroupPopupMenu(ChanMgrHDFragment.this, ChanMgrHDFragment.this , mWidth, mHeight, mChanInfo.db_id, GroupPopupMenu.WhereShowPop.ACC);
				mGroupPopupMenu.show(v);
			}
			else if (editType.equals("lock"))
			{
				// Toggles between 0 and 1: 0 becomes 1, and 1 becomes 0. The local value is set
				// before the device replies, and the reply comes back through
				// modify_chaninfo_success or modify_chaninfo_failed.
				int lock = (mChanInfo.lock + 1) % 2;
				mModifyChanInfo.lock = lock;
				
				mJsonText = JsonPacker.modifyChanAttrJsonText(mChanInfo.db_id, "lock", String.valueOf(lock));
				mRcAction.modifyChanAttr(mJsonText);
			}
			else if (editType.equals("skip"))
			{
				int hide = (mChanInfo.skip + 1) % 2;
				mModifyChanInfo.skip = hide;
				
				mJsonText = JsonPacker.modifyChanAttrJsonText(mChanInfo.db_id, "skip", String.valueOf(hide));
				mRcAction.modifyChanAttr(mJsonText);
			}
			else if (editType.equals("name"))
			{
				NesTVDialog builder = new NesTVDialog(ChanMgrHDFragment.this, ChanMgrHDFragment.this, DialogType.ResetChanName, mWidth, mHeight, mChanInfo);
				builder.show();
			}
			else if (editType.equals("del"))
			{
				NesTVDialog builder = new NesTVDialog(ChanMgrHDFragment.this, ChanMgrHDFragment.this, DialogType.DelConfirm, mWidth, mHeight, mChanInfo);
				builder.show();
			}
		}
	};
	
	/**
	 * 监听器实现
	 */
	private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener()
	{
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
		{
			mVisibleItemCount = visibleItemCount;
			// For example, a first visible item of 10 with 6 visible gives 15. Message 5 later
			// turns this back into 10 to keep the scroll position.
			mVisibleLastIndex = firstVisibleItem + visibleItemCount - 1;
		}
		
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{
			// When the list fits on one screen, both this check and the one below can pass, and
			// both fetches start.
			if (scrollState == SCROLL_STATE_IDLE && mTVListView.getFirstVisiblePosition() == 0)
			{
				Log.d(TAG, "ChanMgrRadioFragment.onScrollStateChanged.first");
				
				chanDownload(ChannelTask.GetLocation.GET_ABOVE);
			}
			
			// getCount here includes the header and the footer.
			if (scrollState == SCROLL_STATE_IDLE && mTVListView.getLastVisiblePosition() == mTVListView.getCount() - 1)
			{
				Log.d(TAG, "ChanMgrRadioFragment.onScrollStateChanged.last");
				
				chanDownload(ChannelTask.GetLocation.GET_BELOW);
			}
		}
	};
	
	protected void onCreate(android.os.Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Log.d(TAG, "ChanMgrRadioFragment.onCreate");
		setContentView(R.layout.chan_mgr_tv_or_radio_fragment);
		
		initialComponent();
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		
		/* 更新下callback */
		if (mRcAction != null)
		{
			mRcAction.setCallback(this);
			mRcAction.addCallback(this);
		}
	}

	@Override
	protected void updateData() 
	{
		onRefreshChanList();
	}
	
	public static SwipeListView getTVListView()
	{
		return mTVListView;
	}
	
	public static  ChanMgrAdapter getTVListAdapater()
	{
		return mTVListAdapater;
	}
	
	private void initialComponent()
	{
		mWidth = this.getResources().getDisplayMetrics().widthPixels;
		mHeight = this.getResources().getDisplayMetrics().heightPixels;
		mHandler = new Handler(this);
		mRcAction = ((AppDelegate)getApplicationContext()).getRcAction();

		/* 下拉更新 */
		downloadView = getLayoutInflater().inflate(R.layout.chan_download, null);
		footerView = getLayoutInflater().inflate(R.layout.chan_download, null);
		/* 下载失败提示 */
		loadfailedTxt = (SegoTextView) downloadView.findViewById(R.id.loadfailed_txt);
		loadingLayout = (LinearLayout) downloadView.findViewById(R.id.loading_layout);
		
		// The footer is a copy of the header view, and handleMessage changes the loading and
		// failure indicators in both places at once.
		mChanTask = new ChannelTask(this, mHandler, this, ChannelTask.ChanListType.MgrChan, 3);
		/* Adapter */
		mTVListAdapater = new ChanMgrAdapter(this, mTVList);
		mTVListAdapater.setOnChanMgrAdapterListener(mOnChanMgrAdapterListener);
		SwingBottomInAnimationAdapter animationAdapter =  new SwingBottomInAnimationAdapter(mTVListAdapater);
		
		/* 初始化ListView */
		mTVListView = (SwipeListView) findViewById(R.id.chanlist);
		mTVListView.setDragSort(ChanMgrActivity.isDragSort);
		// Header and footer are added before setAdapter, which older ListView versions require.
		mTVListView.addHeaderView(downloadView);
		mTVListView.addFooterView(footerView);
		mTVListView.setOffsetLeft(100);	
		animationAdapter.setAbsListView(mTVListView);	//渐入动画
		// The list view's adapter is the animation wrapper around mTVListAdapater. Its positions
		// include the header and the footer.
		mTVListView.setAdapter(animationAdapter);
		
		mTVListView.setSwipeListViewListener(new BaseSwipeListViewListener());
		mTVListView.setOnScrollListener(mOnScrollListener);
		mTVListView.setDropListener(onDrop);
		
		onRefreshChanList();
	}
	
	/**
	 * 刷新列表
	 */
	private void onRefreshChanList()
	{
		// The load starts only when the device is connected and an RcAction exists. Otherwise a
		// disconnect dialog is shown and the list keeps its contents.
		if (UpdateDeviceNotify.getInstance().getConnState() &&  mRcAction != null)
		{
			Log.d(TAG, "ChanMgrRadioFragment.getCriticalChanNum 7");
			// The loaded channels come back through updateChanList.
			mChanTask.getCriticalChanNum();
		}
		else
		{  
			NesTVDialog builder = new NesTVDialog(this, null, DialogType.DisconUrl, mWidth, mHeight, null);
			builder.show();
		}
	}
	
	/**
	 * 下拉更新
	 * 
	 * @param getLocation 节目列表添加位置
	 */
	private void chanDownload(ChannelTask.GetLocation getLocation)
	{
		int curChanNum = 0;
		// This is the adapter's own count, without the header and footer. An empty list gives no
		// anchor channel, so nothing is fetched.
		int curChanCount = mTVListAdapater.getCount();
		if (curChanCount <= 0)
			return;
		
		// The edge row's chan_num is the anchor: the first row when fetching above, the last row
		// when fetching below.
		if (getLocation == ChannelTask.GetLocation.GET_ABOVE)
			curChanNum = mTVListAdapater.getItem(0).chan_num;
		else
			curChanNum = mTVListAdapater.getItem(curChanCount - 1).chan_num;
		
		Log.d(TAG, "ChanMgrRadioFragment.chanDownload.curChanNum : " + curChanNum);
		mChanTask.getChanList(getLocation, curChanNum);
	}
	
	/**
	 * 更新View
	 */
	private void updateView(ChanInfo item, ChanInfo modifyItem)
	{
		int start = mTVListView.getFirstVisiblePosition();
		// a reload may have emptied the list since the last layout
		int end = Math.min(mTVListView.getLastVisiblePosition(), mTVListView.getAdapter().getCount() - 1);
		
		Log.d(TAG, "ChanMgrRadioFragment.updateView.start: " + start);
		Log.d(TAG, "ChanMgrRadioFragment.updateView.end: " + end);
		
		for (int i = start; i <= end; i++)
		{
			// Matches by object identity, and only among the visible rows. If the row is scrolled
			// out of view, mTVList is left as it is.
			if (item == mTVListView.getItemAtPosition(i))
			{
				Log.d(TAG, "ChanMgrRadioFragment.updateView.i : " + i);
				// Removing and then inserting at i - 1 puts modifyItem back at the row's own
				// index. For example, list position 3 is index 2.
				mTVList.remove(item);
				
				/* 有头在先 */
				if (i != 0)
					mTVList.add(i - 1, modifyItem);
				else
					mTVList.add(i, modifyItem);
				
				break;
			}
		}
		
		mTVListView.closeOpenedItems();
		// Runs even when no row matched, so any change already made to the shared object still
		// shows.
		mTVListAdapater.notifyDataSetChanged();
	}
	
	@Override
	public void updateChanList(ArrayList<ChanInfo> chanList)
	{
		Log.d(TAG, "ChanMgrRadioFragment.updateChanList");
		int firstNum = 0;
		int lastNum = 0;
		int firstPartNum = 0;
		int lastPartNum = 0;
		
		if (mTVList.size() != 0)
		{
			firstNum = mTVList.get(0).chan_num;
			lastNum = mTVList.get(mTVList.size()-1).chan_num;
		}
		
		if (chanList.size() != 0)
		{
			firstPartNum = chanList.get(0).chan_num;
			lastPartNum = chanList.get(chanList.size()-1).chan_num;
		}
		
		// A block whose last number is below the current first number is put in front. A block
		// whose first number is above the current last number is put at the end. A block that
		// overlaps the current range is dropped.
		if (firstNum > lastPartNum)
		{
			// With an empty list, firstNum and lastNum stay 0. So a block numbered 1 to 20 fails
			// this check and is appended by the next one.
			Log.d(TAG, "ChanMgrRadioFragment.updateChanList.GET_ABOVE");
			mTVList.addAll(0, chanList);
		}
		else if (lastNum < firstPartNum)
		{
			Log.d(TAG, "ChanMgrRadioFragment.updateChanList.GET_BELOW");
			mTVList.addAll(chanList);
		} 
		
		/* 应该刷新列表，并且停留在原地方 */
		mHandler.sendEmptyMessage(5);
	}

	@Override
	public void refreshBtnUpdate(boolean enable)
	{
		Log.d(TAG, "ChanMgrRadioFragment.refreshBtnUpdate");
		
		// A disabled refresh clears the list. An enabled one changes nothing.
		if (!enable)
		{
			mTVList.clear();
			mTVListAdapater.notifyDataSetChanged();
		}
	}
	
	/**
	 * 更新节目单，添加成功回调
	 */
	@Override
	public void add_chan_group_update()
	{
		Log.d(TAG, "ChanMgrRadioFragment.modify_chaninfo_success");
		
		// The favourite flag is set on the shared row object, and message 0 redraws that row.
		mModifyChanInfo.favor = 1;
		mHandler.sendEmptyMessage(0);
	}
	
	/**
	 * 更新节目单，更改成功回调
	 */
	@Override
	public void modify_chaninfo_success()
	{
		Log.d(TAG, "ChanMgrRadioFragment.modify_chaninfo_success");
		mHandler.sendEmptyMessage(0);
	}

	/**
	 * 更新节目单，更改失败回调
	 */
	@Override
	public void modify_chaninfo_failed()
	{
		Log.d(TAG, "ChanMgrRadioFragment.modify_chaninfo_failed");
		mHandler.sendEmptyMessage(9);
	}
	
	/**
	 * 重命名回调
	 */
	@Override
	public void confirm_reset_chan_name(int db_id, String name)
	{
		Log.d(TAG, "ChanMgrRadioFragment.confirm_reset_chan_name");
		// The new name is set locally before the device is asked to rename.
		mModifyChanInfo.name = name;
		mJsonText = JsonPacker.modifyChanAttrJsonText(db_id, "name", name);
		mRcAction.modifyChanAttr(mJsonText);
	}
	
	/**
	 * 删除频道回调
	 */
	@Override
	public void confirm_to_del(ChanInfo info)
	{
		Log.d(TAG, "ChanMgrRadioFragment.confirm_to_del");
		
		// The row is removed at once. Message 15 then sends the delete for mChanInfo, which is the
		// row picked in onEditAction.
		mTVList.remove(info);
		mTVListAdapater.notifyDataSetChanged();
		mHandler.sendEmptyMessage(15);
	}
	
	/**
	 * 解除组成员成功回调
	 */
	@Override
	public void cancel_group_member_success()
	{
		mModifyChanInfo.favor = 0;
		mHandler.sendEmptyMessage(0);
	}
	
	@Override
	public boolean handleMessage(Message msg)
	{
		// Skips messages that arrive when the window has no decor view.
		if (getWindow().getDecorView() == null)
			return true;
		
		switch (msg.what)
		{
		case 0:
			Log.d(TAG, "ChanMgrRadioFragment.REFRESH_ITEM");
			// Message 0 redraws the single edited row. Messages 4, 6 and 7 are not sent in this
			// class; mHandler is handed to ChannelTask in initialComponent.
			updateView(mChanInfo, mModifyChanInfo);
			break;
		case 1:
			Log.d(TAG, "ChanMgrRadioFragment.REFRESH_LIST");
			onRefreshChanList();
			break;
		case 4:
			Log.d(TAG, "ChanMgrRadioFragment.UPDATE_END");
			loadfailedTxt.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.GONE);
			Toast.makeText(this, getString(R.string.update_end), Toast.LENGTH_SHORT).show();
			break;
		case 5:
			Log.d(TAG, "ChanMgrRadioFragment.UPDATE_SUCCESS");
			mTVListAdapater.notifyDataSetChanged();
			// Scrolls to the first row that was visible before the merge, taken from the last
			// onScroll values.
			mTVListView.setSelection(mVisibleLastIndex - mVisibleItemCount + 1);
			loadfailedTxt.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.GONE);
			break;
		case 6:
			Log.d(TAG, "ChanMgrRadioFragment.UPDATE_FAILED");
			
			loadfailedTxt.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.GONE);
			break;
		case 7:
			/* 开始加载 */
			loadfailedTxt.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.VISIBLE);
			break;
		case 15:
			/* 删除频道 */
			mJsonText = JsonPacker.modifyChanAttrJsonText(mChanInfo.db_id, "del", "");
			mRcAction.modifyChanAttr(mJsonText);
			break;
		case 9:
			/* 修改失败 */
			Toast.makeText(this, getString(R.string.modify_failure), Toast.LENGTH_SHORT).show();
			break;
		}
		
		// The footer copy shows the header's loading state.
		footerView.findViewById(R.id.loadfailed_txt).setVisibility(loadfailedTxt.getVisibility());
		footerView.findViewById(R.id.loading_layout).setVisibility(loadingLayout.getVisibility());
		// Returning false lets the Handler's own handleMessage run as well, as the
		// Handler.Callback contract provides.
		return false;
	}
}
