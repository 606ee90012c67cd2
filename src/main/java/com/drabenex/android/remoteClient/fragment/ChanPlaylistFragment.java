/*
 * Shows a searchable, pageable channel list and switches channels when a row is tapped.
 * initialComponent wires the views, registers this fragment with the shared RcAction, and builds a
 * ChannelTask that reports back through the ChanCallback methods. It asks for the first channels
 * only when UpdateDeviceNotify reports a connection. Pull gestures page in blocks of channels
 * anchored on the edge channel numbers, and updateChanList merges each block into mTVListTemp.
 * searchFilter then rebuilds mTVList, the subset the adapter shows, from mTVListTemp. UI work is
 * funnelled through mHandler, whose handleMessage also serves text-change events.
 */
package com.drabenex.android.remoteClient.fragment;

import android.app.Fragment;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.drabenex.android.remoteClient.activity.EpgChannelActivity;
import com.drabenex.android.remoteClient.adapter.EpgPlayListAdapter;
import com.drabenex.android.remoteClient.callback.InstaneouseCallback;
import com.drabenex.android.remoteClient.callback.RcActionCallback;
import com.drabenex.android.remoteClient.gui.NesTVDialog;
import com.drabenex.android.remoteClient.gui.XListView;
import com.drabenex.android.remoteClient.struct.ChanInfo;
import com.drabenex.android.remoteClient.upnp.RcAction;
import com.drabenex.android.remoteClient.util.AppDelegate;
import com.drabenex.android.remoteClient.util.ChannelTask;
import com.drabenex.android.remoteClient.util.UpdateDeviceNotify;
import com.drabenex.android.smartRC.R;
import com.drabenex.smartrc.util.DialogType;

import java.util.ArrayList;

/**@Description 回看-频道列表*/
public class ChanPlaylistFragment extends Fragment implements
		ChannelTask.ChanCallback, RcActionCallback.RunChanCallback,
		RcActionCallback.CheckLockPWDCallback, Handler.Callback, TextWatcher,
		View.OnClickListener, InstaneouseCallback.GenaDtvDatabaseCallback,
		XListView.IXListViewListener
{

	private static final String TAG = "PlayChanListFragment";

	// 频道列表下载相关的消息
	private static final int UPDATE_END = 4;
	/**
	 * These msg.what codes are handled in handleMessage; mHandler is also handed to ChannelTask,
	 * so they share one code space with SEARCH_CONDITION_CHANGED.
	 */
	private static final int UPDATE_SUCCESS = 5;
	private static final int UPDATE_FAILED = 6;
	private static final int ZAP_CHAN_FAILED = 16;

	/**
	 * Screen size in pixels, read once in initialComponent and passed to the disconnect
	 * NesTVDialog.
	 */
	private int mWidth = 0;
	private int mHeight = 0;

	private Handler mHandler = null;
	private AppDelegate mAppDel = null;
	private RcAction mRcAction = null;
	private XListView mTVListView = null;
	// 播放列表中的频道对象list
	private ArrayList<ChanInfo> mTVList = new ArrayList<ChanInfo>();
	/**
	 * The full list of downloaded channels, in the order blocks are merged; mTVList is only the
	 * filtered view of it.
	 */
	private ArrayList<ChanInfo> mTVListTemp = new ArrayList<ChanInfo>();
	// 自定义的频道列表adapt
	private EpgPlayListAdapter mTVListAdapater = null;
	// 搜索文本框
	private EditText mEditText = null;
	// 清空搜索按钮
	private ImageButton mSearchClearBtn = null;

	/**
	 * One Toast is reused, so a new message replaces the text of the one on screen instead of
	 * queueing another.
	 */
	private Toast toast = null;
	private static final int SEARCH_CONDITION_CHANGED = 110;

	private View mView = null;

	private ChannelTask mChanTask = null;

	public ChanPlaylistFragment()
	{
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		Log.d(TAG, TAG + ".onCreate");
		mView = inflater.inflate(R.layout.frag_chan_playlist, container, false);
		initialComponent();
		return mView;
	}

	public void onStart()
	{
		Log.d(TAG, "------------onStart---------------");
		super.onStart();
	}

	public void onResume()
	{
		super.onResume();
		Log.d(TAG, "----------------playlist size: " + mTVList.size()
				+ "------------");
		// Re-registers on every resume so RcAction events reach this fragment again after it
		// returns to the foreground.
		if (null != mRcAction)
		{
			mRcAction.addCallback(this);
		}
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
	}

	/**
	 * The channel last tapped, kept so check_lock_pwd_success can finish the switch after a
	 * password check.
	 */
	private ChanInfo mChanInfo = null;

	@SuppressWarnings("deprecation")
	private void initialComponent()
	{
		DisplayMetrics dm = getResources().getDisplayMetrics();
		mWidth = dm.widthPixels;
		mHeight = dm.heightPixels;

		// Built during onCreateView on the UI thread, so messages from background callbacks are
		// handled on the UI thread.
		mHandler = new Handler(this);

		mAppDel = (AppDelegate) getActivity().getApplicationContext();
		mRcAction = mAppDel.getRcAction();
		if (null != mRcAction)
		{
			// The casts pick which setCallback overload is used, registering this fragment for
			// both callback roles.
			mRcAction.setCallback((RcActionCallback.RunChanCallback) this);
			mRcAction.setCallback((RcActionCallback.CheckLockPWDCallback) this);
			mRcAction.addCallback(this);
		}

		mChanTask = new ChannelTask(getActivity(), mHandler, this,
				ChannelTask.ChanListType.NormalChan, 1);

		// 创建文本框
		mEditText = (EditText) mView.findViewById(R.id.et_playlist_search);
		mEditText.addTextChangedListener(this);
		// 创建为搜索文本框的清空文字按钮
		mSearchClearBtn = (ImageButton) mView
				.findViewById(R.id.ib_search_clear);
		mSearchClearBtn.setOnClickListener(this);

		Drawable drawable = getResources().getDrawable(R.drawable.ic_search);
		// setCompoundDrawables draws the drawable with the bounds it already has, so the 30x30 box
		// must be set first.
		drawable.setBounds(0, 0, 30, 30);
		mEditText.setCompoundDrawables(drawable, null, null, null);

		mTVListView = (XListView) mView.findViewById(R.id.lv_playlist);
		mTVListView.setPullLoadEnable(true);
		// 自定义的频道列表显示adapt
		mTVListAdapater = new EpgPlayListAdapter(getActivity(), mTVList);
		mTVListView.setAdapter(mTVListAdapater);
		mTVListView.setXListViewListener(this);
		// 列表绑定一个点击事件监听器
		mTVListView.setOnItemClickListener(mOnItemClickListener);

		// 判断网络连接状态，如果在连接中，则获取频道列表
		// 没有连接，则弹出一个提示框
		if (UpdateDeviceNotify.getInstance().getConnState()
				&& null != mRcAction)
		{
			Log.d(TAG, TAG + ".getCriticalChanNum 4");
			// The first block of channels is fetched here; later blocks come only from pull
			// gestures through chanDownload.
			mChanTask.getCriticalChanNum();
		} else
		{
			new NesTVDialog(getActivity(), null, DialogType.DisconUrl, mWidth,
					mHeight, null).show();
		}
	}

	public EpgPlayListAdapter getPlaylistAdapter()
	{
		return mTVListAdapater;
	}

	// 列表item点击事件的实现
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener()
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id)
		{
			hideSoftInput();
			Log.d(TAG, TAG + ".mOnItemClickListener.position: " + position);
			// List positions run one ahead of mTVList indices, so position 1 maps to index 0; row
			// 0 and rows past the data are ignored.
			position = position - 1;
			if (position < 0 || position >= mTVList.size())
			{
				return;
			}

			// Indexes into mTVList, the filtered list the adapter shows, so the switched channel
			// matches the row that was tapped.
			mTVListAdapater.setCurrentPosition(position);

			// 根据列表位置获取到对应的频道信息
			mChanInfo = mTVList.get(position);
			// 调用EpgChannelActivity中的onChange方法实现频道切换
			EpgChannelActivity.mInstance.onChange(mChanInfo, mTVList);
			mTVListAdapater.notifyDataSetChanged();
		}
	};

	public void hideSoftInput()
	{
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED);
		// The keyboard is closed through the search box's window token, whichever view has focus.
		imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
	}

	/**
	 * 获取当前列表上方的频道列表
	 */
	@Override
	public void onRefresh()
	{
		Log.d(TAG, TAG + ".onRefresh.getAbove");
		chanDownload(ChannelTask.GetLocation.GET_ABOVE);
	}

	/**
	 * 获取当前列表下方的频道列表
	 */
	@Override
	public void onLoadMore()
	{
		Log.d(TAG, TAG + ".onLoadMore.getBelow");
		chanDownload(ChannelTask.GetLocation.GET_BELOW);
	}

	private void onLoadFinished()
	{
		Log.d(TAG, TAG + ".onLoadFinished");
		// Both indicators are stopped because this runs after either direction of paging ends.
		mTVListView.stopRefresh();
		mTVListView.stopLoadMore();
	}

	/**
	 * 下载频道列表
	 * 
	 * @param getLocation
	 *            获取频道的方式，上边还是下边
	 */
	private void chanDownload(ChannelTask.GetLocation getLocation)
	{
		// Paging needs a loaded edge channel as its anchor. With an empty list no request is sent,
		// and the pull indicator is stopped at once.
		int curChanCount = mTVListAdapater.getCount();
		if (curChanCount > 0)
		{
			int curChanNum;
			if (getLocation == ChannelTask.GetLocation.GET_ABOVE)
			{
				// The anchor is the edge in the requested direction: for a list showing channels
				// 10 to 29, GET_ABOVE sends 10 and GET_BELOW sends 29.
				curChanNum = mTVListAdapater.getItem(0).chan_num;
			} else
			{
				curChanNum = mTVListAdapater.getItem(curChanCount - 1).chan_num;
			}

			Log.d(TAG, TAG + ".chanDownload.curChanNum : " + curChanNum);
			mChanTask.getChanList(getLocation, curChanNum);
		} else
			onLoadFinished();
	}

	/**
	 * 将下载到的频道插入到列表的前面或后面
	 * 
	 * @param chanList
	 *            下载到的频道列表
	 */
	@Override
	public void updateChanList(ArrayList<ChanInfo> chanList)
	{
		Log.d(TAG, TAG + ".updateChanList");

		int firstNum = 0;
		int lastNum = 0;
		int firstPartNum = 0;
		int lastPartNum = 0;

		// With an empty list both bounds stay 0, so any block whose first channel is above 0 is
		// appended below.
		if (0 != mTVListTemp.size())
		{
			firstNum = mTVListTemp.get(0).chan_num;
			lastNum = mTVListTemp.get(mTVListTemp.size() - 1).chan_num;
		}

		if (0 != chanList.size())
		{
			firstPartNum = chanList.get(0).chan_num;
			lastPartNum = chanList.get(chanList.size() - 1).chan_num;
		}

		Log.d(TAG, TAG + ".firstNum: " + firstNum);
		Log.d(TAG, TAG + ".lastNum: " + lastNum);
		Log.d(TAG, TAG + ".firstPartNum : " + firstPartNum);
		Log.d(TAG, TAG + ".lastPartNum: " + lastPartNum);

		// A block wholly below the known range is prepended and one wholly above is appended; with
		// 10 to 29 held, a block 1 to 9 goes in front, 30 to 49 goes at the end, and an
		// overlapping block such as 25 to 35 is dropped.
		if (firstNum > lastPartNum)
		{
			Log.d(TAG, TAG + ".updateChanList.GET_ABOVE");
			mTVListTemp.addAll(0, chanList);
		} else if (lastNum < firstPartNum)
		{
			Log.d(TAG, TAG + ".updateChanList.GET_BELOW");
			mTVListTemp.addAll(chanList);
		}

		// The block joins mTVListTemp, the full unfiltered list, and searchFilter rebuilds mTVList
		// from it, so channels the filter hides are kept.
		searchFilter();
		// Stops the pull indicators and refreshes the adapter on the handler's thread.
		mHandler.sendEmptyMessage(UPDATE_SUCCESS);
	}

	/**
	 * callback of {@link ChannelTask}
	 **/
	@Override
	public void refreshBtnUpdate(boolean enable)
	{
		Log.d(TAG, TAG + ".refreshBtnUpdate");
		// A disabled state empties both lists, so a later load starts again from an empty list.
		if (!enable)
		{
			mTVList.clear();
			mTVListTemp.clear();
			mTVListAdapater.restItems(mTVList);
			mTVListAdapater.notifyDataSetChanged();
		}
	}

	@Override
	public void run_chan_failed()
	{
		// Posted to the handler so the toast is shown on the handler's thread and not on the
		// caller's.
		mHandler.sendEmptyMessage(ZAP_CHAN_FAILED);
	}

	@Override
	public void check_lock_pwd_success()
	{

		// Repeats the switch with the channel stored by the last tap, using the current filtered
		// list.
		EpgChannelActivity.mInstance.onChange(mChanInfo, mTVList);
	}

	@Override
	public boolean handleMessage(Message msg)
	{
		boolean result = false;
		// With no activity or window the message is marked handled and nothing is touched.
		if (null == getActivity() || null == getActivity().getWindow().getDecorView())
		{
			result = true;
		} else
		{
			// 根据msg.what的值进行分支
			switch (msg.what)
			{
			case UPDATE_SUCCESS:
				Log.d(TAG, TAG + ".UPDATE_SUCCESS");
				onLoadFinished();
				mTVListAdapater.restItems(mTVList);
				break;

			case UPDATE_FAILED:
				Log.d(TAG, TAG + ".UPDATE_FAILED");
				onLoadFinished();
				// 0 is View.VISIBLE, so the toast is shown only while the activity's window is
				// visible.
				if (0 == getActivity().getWindow().getDecorView()
						.getVisibility())
				{
					if (null == toast)
					{
						toast = Toast.makeText(getActivity(),
								getString(R.string.playlist_download_failed),
								Toast.LENGTH_SHORT);
					} else
					{
						toast.setText(R.string.playlist_download_failed);
					}
					toast.show();
				}
				break;

			case UPDATE_END:
				Log.d(TAG, TAG + ".UPDATE_END");
				onLoadFinished();
				if (0 == getActivity().getWindow().getDecorView()
						.getVisibility())
				{
					if (null == toast)
					{
						toast = Toast
								.makeText(
										getActivity(),
										getString(R.string.playlist_download_finished),
										Toast.LENGTH_SHORT);
					} else
					{
						toast.setText(R.string.playlist_download_finished);
					}
					toast.show();
				}
				break;

			case ZAP_CHAN_FAILED:
				Log.d(TAG, TAG + ".ZAP_CHAN_FAILED");
				if (0 == getActivity().getWindow().getDecorView()
						.getVisibility())
				{
					if (null == toast)
					{
						toast = Toast.makeText(getActivity(),
								getString(R.string.zap_chan_failed),
								Toast.LENGTH_SHORT);
					} else
					{
						toast.setText(R.string.zap_chan_failed);
					}
					toast.show();
				}
				break;

			// 过滤条件发生变化
			case SEARCH_CONDITION_CHANGED:
				Log.d(TAG, TAG + ".SEARCH_CONDITION_CHANGED");
				searchFilter();
				break;

			default:
				break;
			}
		}
		return result;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after)
	{
		Log.d(TAG, "beforeTextChanged: s = " + s.toString());
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		Log.d(TAG, "onTextChanged: s = " + s.toString());
	}

	@Override
	public void afterTextChanged(Editable s)
	{
		Log.d(TAG, "afterTextChanged: s = " + s.toString());
		// The clear button appears only while the search box holds text.
		if (s.length() == 0)
			mSearchClearBtn.setVisibility(View.GONE);
		else
			mSearchClearBtn.setVisibility(View.VISIBLE);
		// Filtering goes through the handler instead of running inside the text callback.
		mHandler.sendEmptyMessage(SEARCH_CONDITION_CHANGED);
	}

	// 搜索列表中的内容过滤
	private void searchFilter()
	{
		String filterStr = mEditText.getText().toString();
		Log.d(TAG, "searchFilter: " + filterStr);
		mTVList.clear();
		// An empty filter shows every downloaded channel.
		if (filterStr.equals("") || filterStr == null)
		{
			mTVList.addAll(mTVListTemp);
			mTVListAdapater.restItems(mTVList);
			mTVListAdapater.notifyDataSetChanged();
		} else
		{
			Log.d(TAG, "searchFilter: mTVList.clear()");
			Log.d(TAG, "searchFilter: mTVListTemp.size = " + mTVListTemp.size());
			for (ChanInfo info : mTVListTemp)
			{
				// Matching is case-insensitive against "number. name", so "12. News" matches the
				// input "2. n" as well as "NEWS".
				String item = String.valueOf(info.chan_num + ". " + info.name);
				Log.d(TAG, "searchFilter: item = " + item);
				if (item.toLowerCase().contains(filterStr.toLowerCase()))
				{
					mTVList.add(info);
					Log.d(TAG, "searchFilter: info = " + info);
				}
			}
			Log.d(TAG, "searchFilter: notifyDataSetChanged and listsize = "
					+ mTVList.size());

			mTVListAdapater.restItems(mTVList);
			mTVListAdapater.notifyDataSetChanged();

		}
	}

	@Override
	public void onClick(View v)
	{
		// 点击清空文本框文字
		mEditText.setText("");
	}

	@Override
	public void onDatabaseChanged(boolean isLasteView)
	{
	}
}
