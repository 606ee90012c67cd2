/*
 * Feeds an array of audio track names into a list, one row per name, with a check icon. Only the
 * row whose position equals the current track index gets the "on" icon. A caller can move the mark
 * with setCurrentAudioTrack and then redraw the list.
 */
package com.drabenex.android.remoteClient.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabenex.android.smartRC.R;

public class AudioTracksAdapter extends BaseAdapter {

    private static final String TAG = AudioTracksAdapter.class.getSimpleName();
    private LayoutInflater mInflater = null;
    private String[] mAudioTracks = null;
	private Context mContext = null;
	/**
	 * Position of the checked row; an index outside 0 to length-1 leaves every row unchecked.
	 */
	private int mCurrentAudioTrack = 0;

	/**
	 * audioTracks must not be null, because getCount and getView read it directly.
	 */
	public AudioTracksAdapter(Context context, String[] audioTracks, int currentAudio) {
	    mContext = context;
	    mAudioTracks = audioTracks;
	    mCurrentAudioTrack = currentAudio;
        mInflater = LayoutInflater.from(context);
    }
        
	@Override
    public int getCount() {
        return mAudioTracks.length;
    }

    @Override
    public Object getItem(int position) {
        return mAudioTracks[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.popwindown_audio_list_item, null);
            holder = new ViewHolder();

            holder.imgAudioSel = (ImageView)convertView.findViewById(R.id.iv_audio_select_state);
            holder.tvAudioLan = (TextView)convertView.findViewById(R.id.tv_audio_name);
            convertView.setTag(holder);
        } else{
            holder = (ViewHolder) convertView.getTag();
        }
        
        Log.d(TAG, TAG + ".GroupTask.mChanList.size: " + mAudioTracks.length);

        holder.tvAudioLan.setText(mAudioTracks[position]);
        // For example, with current track 1, row 1 gets the checked icon and rows 0 and 2 get the
        // unchecked one.
        if(mCurrentAudioTrack == position){
            holder.imgAudioSel.setImageResource(R.drawable.umeng_update_btn_check_on_holo_light);
        }else{
            holder.imgAudioSel.setImageResource(R.drawable.umeng_update_btn_check_off_holo_light);
        }

        Log.e(TAG, TAG + " position = " + position + ", AudioTrack = "+ mAudioTracks[position]);
        return convertView;
    }
    
    /**
     * This only stores the index; rows already shown keep their icons until notifyDataSetChanged
     * or a rebind.
     */
    public void setCurrentAudioTrack(int selected){
        mCurrentAudioTrack = selected;
    }

    private class ViewHolder {
		public ImageView imgAudioSel;
		public TextView tvAudioLan;
    }

}
