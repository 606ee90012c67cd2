/*
 * Lists channels as "number. name" and shows in green the one whose db_id matches the phone's
 * current service id, which is read from shared preferences. That id can be reloaded from
 * preferences, taken from a row or set directly, and isCurBoxPlayServiceChange compares it with
 * the box's current service id. Drawing the matching row also saves its channel number to
 * preferences.
 */
package com.drabenex.android.remoteClient.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.drabenex.android.remoteClient.gui.SegoTextView;
import com.drabenex.android.remoteClient.struct.ChanInfo;
import com.drabenex.android.smartRC.R;
import com.drabenex.smartrc.util.SharedPreferencesUtil;

import java.util.ArrayList;

public class EpgPlayListAdapter extends BaseAdapter {

	private static final String TAG = "EpgPlayListAdapter";
	private LayoutInflater      mInflater = null;
	private ArrayList<ChanInfo> mChanList = new ArrayList<ChanInfo>();
	/**
	 * -1 when no value is stored, in which case no row is shown in green unless a channel's db_id
	 * is -1.
	 */
	private int 				mCurPhonePlayServiceDbId = -1;
	private Context             mContext;

	public EpgPlayListAdapter(Context c, ArrayList<ChanInfo> chanList) {
		mContext = c;
		mInflater = LayoutInflater.from(c);
		mChanList.addAll(chanList);
		mCurPhonePlayServiceDbId = SharedPreferencesUtil.getInt(mContext, "config_cur_phone_play_service_db_id", -1);
	}

	/**
	 * True when the held phone id differs from the box id, for example 12 against 15; neither
	 * value is changed.
	 */
	public boolean isCurBoxPlayServiceChange() {
		int iCurBoxPlayServiceDbId = SharedPreferencesUtil.getBoxCurPlayServiceDbId(mContext);
		return (mCurPhonePlayServiceDbId != iCurBoxPlayServiceDbId);
	}
	
	@Override
    public int getCount() {
		Log.d(TAG, "EpgPlayListAdapter.getCount: " + mChanList.size());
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

	/**
	 * Reloads the id from the same phone key that the constructor reads.
	 */
	public void setCurBoxPlayServiceDbId() {
		mCurPhonePlayServiceDbId = SharedPreferencesUtil.getInt(mContext, "config_cur_phone_play_service_db_id", -1);
	}

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
		ChanHolder holder = null;
        if (convertView == null) {
        	convertView = mInflater.inflate(R.layout.chan_playlist_item, null);
            holder = new ChanHolder();
            holder.chanName = (SegoTextView)convertView.findViewById(R.id.tv_playlist_name);
            convertView.setTag(holder);
        } else {
            holder = (ChanHolder)convertView.getTag();        
        }

        Log.d(TAG, "EpgPlayListAdapter.GroupTask.mChanList.size: " + mChanList.size());
        holder.chanName.setText(mChanList.get(position).chan_num + ". " + mChanList.get(position).name);
     	Log.e(TAG, "EpgPlayListAdapter position = " + position + ", db_id = " + mChanList.get(position).db_id + ", mCurBoxPlayServiceDbId = " + mCurPhonePlayServiceDbId);

		// Because the save happens here, the matching channel's number is written each time its
		// row is drawn.
		if (mChanList.get(position).db_id == mCurPhonePlayServiceDbId) {
	        holder.chanName.setTextColor(mContext.getResources().getColor(R.color.green_selected));
			SharedPreferencesUtil.saveInt(mContext, "config_cur_box_play_service_chan_num", mChanList.get(position).chan_num);
		} else {
	        holder.chanName.setTextColor(mContext.getResources().getColor(R.color.white));
		}

        return convertView;
    }


    /**
     * Takes the db_id of the row at position; neither overload calls notifyDataSetChanged, so the
     * green row changes on the next redraw.
     */
    public void setCurrentPosition(int position) {
    	mCurPhonePlayServiceDbId = mChanList.get(position).db_id;    // db_id
    }

    /**
     * Only the type "db_id" has an effect, and then the int is used as a db_id rather than as a
     * row; other types leave the id unchanged.
     */
    public void setCurrentPosition(int position, String type) {
    	if(type.equals("db_id"))
    	mCurPhonePlayServiceDbId = position;    // db_id
    }
    

    /**
     * Replaces the contents with a copy of the given list and redraws; the current id is kept.
     */
    public void restItems(ArrayList<ChanInfo> chanList) {
    	mChanList.clear();
    	mChanList.addAll(chanList); 
    	notifyDataSetChanged();
    }
   
    private class ChanHolder {
    	SegoTextView chanName;
    }
}
