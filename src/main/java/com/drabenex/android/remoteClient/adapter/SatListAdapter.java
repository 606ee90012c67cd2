/*
 * Shows satellites by name and marks one as selected with its own text colour and tag icon. The
 * selection is stored in shared preferences as the satellite's db_id rather than its position, so
 * restItems can find it again after the list is replaced. setCurSelIndex writes that id and
 * getCurSelIndex reads it back. mCurIndex holds the highlighted position and starts at -1, so no
 * row is marked until one of those two runs.
 */
package com.drabenex.android.remoteClient.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.drabenex.android.remoteClient.gui.SegoTextView;
import com.drabenex.android.remoteClient.struct.SatInfo;
import com.drabenex.android.smartRC.R;

import java.util.ArrayList;

public class SatListAdapter extends BaseAdapter {
	private static final String TAG = "SatListAdapter";
	private ArrayList<SatInfo> mSatList = null;
	private int mCurIndex = -1;
	private Context mContext = null;

	private LayoutInflater mInflater = null;
	
	public SatListAdapter(Context c, ArrayList<SatInfo> list) {
		mContext = c;
		this.mInflater = LayoutInflater.from(c);
		// Copies the caller's list, so later changes to that list do not reach the rows until
		// restItems is called.
		this.mSatList = new ArrayList<SatInfo>();
		mSatList.addAll(list);
	}

	@Override
	public int getCount() {
		Log.d(TAG, "SatListAdapter.getCount: " + mSatList.size());
		return mSatList.size();
	}

	@Override
	public Object getItem(int position) {
		return mSatList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		SatHolder mHolder = null;
		if (view == null) {
			view = mInflater.inflate(R.layout.satlist_item, null);
			mHolder = new SatHolder();
			mHolder.txtName = (SegoTextView) view.findViewById(R.id.txt_name);
			mHolder.ivSelTag = (ImageView) view.findViewById(R.id.iv_seltag);
			view.setTag(mHolder);
		} else {
			mHolder = (SatHolder) view.getTag();
		}
		SatInfo mInfo = mSatList.get(position);
		mHolder.txtName.setText(mInfo.sat_name);
		// Both branches set colour and icon because a recycled row may still show the previous
		// row's selected state.
		if (mCurIndex == position)
		{
			mHolder.txtName.setTextColor(mContext.getResources().getColor(R.color.channel_bg));
			mHolder.ivSelTag.setImageResource(R.drawable.sat_select_tag);
		}
		else
		{
			mHolder.txtName.setTextColor(mContext.getResources().getColor(R.color.box_unselect));
			mHolder.ivSelTag.setImageResource(R.drawable.box_unselect_tag);
		}
		
		Log.d(TAG, "SatListAdapter.getView: " + mHolder.txtName);
		return view;
	}
	
	/**
	 * Replaces all rows, then recomputes the highlighted position from the stored db_id before
	 * refreshing the views.
	 */
	public void restItems(ArrayList<SatInfo> list)
	{
		mSatList.clear();
		mSatList.addAll(list);	
		mCurIndex = getCurSelIndex();
		notifyDataSetChanged();
	}
	
	public void setCurSelIndex(int i)
	{
		// An index at or beyond the list size is ignored, leaving the stored selection and the
		// highlight unchanged.
		if (mSatList.size() > i ) 
		{
			SatInfo mInfo = mSatList.get(i);
			SharedPreferences sp = mContext.getSharedPreferences(
					"sat_selected_info", Context.MODE_PRIVATE);
			Log.d(TAG, "SatListAdapter.setCurSelIndex.newValue: " + mInfo.db_id);
			SharedPreferences.Editor editor = sp.edit();
			editor.putInt("sat_selected_key", mInfo.db_id);
			editor.commit();
			mCurIndex = i;
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Returns the position of the satellite whose db_id equals the stored id; for example, a
	 * stored 7 with ids 3, 7, 9 gives 1. With nothing stored the lookup id is -1, and when no
	 * satellite matches, or the list is empty, the result is 0, so the first row is highlighted.
	 */
	public int getCurSelIndex()
	{
		int index = 0;
		int selected = -1;
	    SharedPreferences sp = mContext.getSharedPreferences("sat_selected_info",
	            Context.MODE_PRIVATE);
	    selected = sp.getInt("sat_selected_key", -1);
	    Log.d(TAG, "SatListAdapter.getCurSelIndex.selectedId: " + selected);
		for (int i = 0; i < mSatList.size(); i++) 
		{
			SatInfo mInfo = mSatList.get(i);
			Log.d(TAG, "SatListAdapter.getCurSelIndex.mSatList.db_id: " + mInfo.db_id);
			if (mInfo.db_id == selected) {
				index = i;
				break;
			}
		}
		return index;
	}

	private class SatHolder {
		ImageView ivSelTag;
		SegoTextView txtName;
	}
}
