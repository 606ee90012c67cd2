/*
 * Shows a schedule of programme entries, each row with a start time, a scrolling name and play and
 * record indicators. updateItems copies a new list into the adapter's own list and redraws.
 * getView formats the start time, maps sub_flag onto the two indicators and reuses recycled rows
 * through a tag holder.
 */
package com.drabenex.android.remoteClient.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.drabenex.android.remoteClient.gui.MarqueeTextView;
import com.drabenex.android.remoteClient.gui.SegoTextView;
import com.drabenex.android.remoteClient.struct.EPGInfo;
import com.drabenex.android.smartRC.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class EpgListAdapter extends BaseAdapter {

    private static final String TAG      = "EpgListAdapter";
    private LayoutInflater      mInflater = null;
    /**
     * Owned by the adapter and refilled by copying, so later changes to a caller's list are not
     * seen until updateItems runs again.
     */
    private ArrayList<EPGInfo>  mEPGList  = new ArrayList<EPGInfo>();


    public EpgListAdapter(Context context) {

        mInflater = LayoutInflater.from(context);
    }


    @Override
    public int getCount() {

        return mEPGList.size();
    }


    @Override
    public Object getItem(int position) {
        return mEPGList.get(position);
    }


    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EpgItemHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.epglist_item, null);
            holder = new EpgItemHolder();
            holder.txtTime = (SegoTextView) convertView
                    .findViewById(R.id.txt_time);
            holder.txtName = (MarqueeTextView) convertView
                    .findViewById(R.id.txt_name);
            holder.ivRec = (ImageView) convertView.findViewById(R.id.iv_epg_rec);
            holder.ivPlay = (ImageView) convertView.findViewById(R.id.iv_epg_play);
            convertView.setTag(holder);
        } else {
            holder = (EpgItemHolder) convertView.getTag();
        }

        EPGInfo epgInfo = mEPGList.get(position);
        // start is in seconds; multiplying by 1000L does the arithmetic in long, so large values
        // do not overflow int. For example, a start of 3600 becomes 3600000 ms and shows as
        // "01:00".
        holder.txtTime.setText(formatTime(epgInfo.start * 1000L));
        holder.txtName.setText(epgInfo.name);
        
        Log.d(TAG, "EpgListAdapter.getView.sub_flag: " + epgInfo.sub_flag);
        
        // sub_flag acts as two bits: 1 shows play, 2 shows record, 3 shows both and 0 shows
        // neither. Any other value leaves the icons as a recycled row had them.
        switch(epgInfo.sub_flag) {
        case 0:
        	holder.ivRec.setVisibility(View.INVISIBLE);
        	holder.ivPlay.setVisibility(View.INVISIBLE);
        	break;
        	
        case 1:
        	holder.ivRec.setVisibility(View.INVISIBLE);
        	holder.ivPlay.setVisibility(View.VISIBLE);
        	break;
        	
        case 2:
        	holder.ivRec.setVisibility(View.VISIBLE);
        	holder.ivPlay.setVisibility(View.INVISIBLE);
        	break;
        	
        case 3:
        	holder.ivRec.setVisibility(View.VISIBLE);
        	holder.ivPlay.setVisibility(View.VISIBLE);
        	break;
    	default:
    		break;
        }

        return convertView;
    }

    
    /**
     * Clears and then copies, so the new list fully replaces the old one; a null argument throws
     * from addAll after the old items are already gone.
     */
    public void updateItems(ArrayList<EPGInfo> epgList) {
    	mEPGList.clear();
    	mEPGList.addAll(epgList);
    	Log.d(TAG, "EpgListAdapter.updateItems.mEPGList.size : " + mEPGList.size());
    	notifyDataSetChanged();
    }

    private class EpgItemHolder {
        SegoTextView    txtTime;
        MarqueeTextView txtName;
        ImageView       ivRec;
        ImageView       ivPlay;
    }


    /**
     * Formats in GMT, not in the device zone, so the epoch value is shown as hours and minutes
     * with no local offset.
     */
    private String formatTime(long time) {
        Date date = new Date(time);
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        String start = sdf.format(date);
        return start;
    }
}
