/*
 * Lists channels as "number. name", colouring the channel the box is playing green. HD and
 * scrambled icons appear according to each channel's flags. The current service id is read from
 * shared preferences on each bind and cached. isCurBoxPlayServiceChange compares that cached id
 * with the stored one to tell whether the list needs redrawing. restItems replaces the adapter's
 * own copy of the channel list.
 */
package com.drabenex.android.remoteClient.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.drabenex.android.remoteClient.gui.SegoTextView;
import com.drabenex.android.remoteClient.struct.ChanInfo;
import com.drabenex.android.smartRC.R;
import com.drabenex.smartrc.util.SharedPreferencesUtil;

import java.util.ArrayList;

public class ChanListAdapter extends BaseAdapter {

	private static final String TAG = "ChanListAdapter";
	private LayoutInflater mInflater = null;

	/**
	 * The constructor and restItems copy items into this private list, so later changes to the
	 * caller's list do not show until restItems is called.
	 */
	private ArrayList<ChanInfo> mChanList = new ArrayList<ChanInfo>();

	/**
	 * Holds the id last read in getView; it is -1 until the first row is bound.
	 */
	private int mCurBoxPlayServiceDbId = -1;	
	private Context mContext;

	public ChanListAdapter(Context c, ArrayList<ChanInfo> chanList) {
		mContext = c;
		mInflater = LayoutInflater.from(c);
		mChanList.addAll(chanList);
	}
	
	/**
	 * Returns true when the stored id differs from the cached one. For example, cached 5 and
	 * stored 7 gives true, so the highlight is out of date.
	 */
	public boolean isCurBoxPlayServiceChange()
	{
	    int iCurBoxPlayServiceDbId = SharedPreferencesUtil.getBoxCurPlayServiceDbId(mContext);
	    if(mCurBoxPlayServiceDbId == iCurBoxPlayServiceDbId)
	        return false;
	    else
	        return true;
	}
	
	@Override
	public int getCount() {
		Log.d(TAG, TAG + ".getCount: " + mChanList.size());
		return mChanList.size();
	}

	@Override
	public ChanInfo getItem(int position) {
		return mChanList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ChanHolder holder = null;
		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.chanlist_item, null);
			holder = new ChanHolder();

			holder.chanName = (SegoTextView) convertView.findViewById(R.id.txt_name);
			holder.ivFree = (ImageView)convertView.findViewById(R.id.iv_free);
            holder.ivHD = (ImageView)convertView.findViewById(R.id.iv_hd);
            
			convertView.setTag(holder);
		} else {
			holder = (ChanHolder) convertView.getTag();
		}
		
		Log.d(TAG, TAG + ".GroupTask.mChanList.size: " + mChanList.size());
		// For example, chan_num 12 and name "News" produce "12. News".
		holder.chanName.setText(mChanList.get(position).chan_num + ". " + mChanList.get(position).name);
		
		// The stored id is read on every bind and cached for isCurBoxPlayServiceChange.
		int iCurBoxPlayServiceDbId = SharedPreferencesUtil.getBoxCurPlayServiceDbId(mContext); 
        mCurBoxPlayServiceDbId = iCurBoxPlayServiceDbId;

        Log.e(TAG, TAG + " position = " + position + ", db_id = " + mChanList.get(position).db_id + ", iCurBoxPlayServiceDbId = " + iCurBoxPlayServiceDbId);
		if (mChanList.get(position).db_id == iCurBoxPlayServiceDbId) {				
			holder.chanName.setTextColor(mContext.getResources().getColor(R.color.green_selected));
		} else {
			holder.chanName.setTextColor(mContext.getResources().getColor(R.color.black));
		}
		
		// Any non-zero scrambled_flag shows the ivFree icon; only 0 hides it.
		if(mChanList.get(position).scrambled_flag == 0){
		    holder.ivFree.setVisibility(View.GONE);
		} else {
		    holder.ivFree.setVisibility(View.VISIBLE);
		}
		
		// Any non-zero hd value shows the HD icon; only 0 hides it.
		if(mChanList.get(position).hd == 0){
            holder.ivHD.setVisibility(View.GONE);
        } else {
            holder.ivHD.setVisibility(View.VISIBLE);
        }
				
		return convertView;
	}

	// refresh list
	public void restItems(ArrayList<ChanInfo> chanList) {
	    // The list is cleared and refilled in place, keeping the same list object, and then
	    // redrawn.
	    mChanList.clear();
	    mChanList.addAll(chanList);
	    notifyDataSetChanged();
	}
		
	private class ChanHolder {
		SegoTextView chanName;
		ImageView ivFree;
        ImageView ivHD;
	}

}
