/*
 * Backs a channel-management list in which each row shows "number. name", icons for the scrambled,
 * HD, favourite, lock and skip flags, and five edit buttons. Button clicks become action strings,
 * which are passed with the clicked view to one registered listener. A move mode, switched by
 * setAllowMove, hides the edit buttons and makes the click handler ignore clicks, while update
 * reorders the channel list in place. The adapter works on the list object it was given, so a
 * reorder is seen by anyone else holding that list.
 */
package com.drabenex.android.remoteClient.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.drabenex.android.remoteClient.gui.SegoTextView;
import com.drabenex.android.remoteClient.struct.ChanInfo;
import com.drabenex.android.smartRC.R;

import java.util.ArrayList;

public class ChanMgrAdapter extends BaseAdapter {

    private static final String             TAG             	= "ChanMgrAdapter";
    private LayoutInflater                  mInflater       	= null;
    private ArrayList<ChanInfo>             mChanList       	= null;
    private Context                         mContext;
    
    /**
     * Starts empty and is filled only by modifyChanNum, which appends both swapped channels;
     * getModifyChanList returns this same list object, not a copy.
     */
    private ArrayList<ChanInfo>             mModifyChanList     = new ArrayList<ChanInfo>();
    
    /**
     * True while rows are being moved: getView hides the edit buttons and the click handler drops
     * every click.
     */
    private boolean                         mAllowdMove         = false;
    /**
     * May stay null, in which case button clicks have no effect.
     */
    private OnChanMgrAdapterListener        mListener           = null;


    /**
     * Keeps the caller's list itself rather than a copy, so update and the caller change the same
     * data.
     */
    public ChanMgrAdapter(Context c, ArrayList<ChanInfo> chanList) {
        mInflater = LayoutInflater.from(c);
        mChanList = chanList;
        mContext = c;
    }

    @Override
    public int getCount() {
        Log.d(TAG, "ChanMgrAdapter.mChanList.size: " + mChanList.size());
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

		// Each call inflates a new row and ignores convertView, so the holder is built fresh and
		// no state carries over from a recycled row.
		convertView = mInflater.inflate(R.layout.chanlist_mgr_item, null);
		ChanHolder holder = new ChanHolder();
		holder.chanName = (SegoTextView) convertView.findViewById(R.id.txt_name);
		holder.ivCost   = (ImageView) convertView.findViewById(R.id.cost_iv);
		holder.ivHd     = (ImageView) convertView.findViewById(R.id.hd_iv);
		holder.ivFav    = (ImageView) convertView.findViewById(R.id.fav_iv);
		holder.ivLock   = (ImageView) convertView.findViewById(R.id.lock_iv);
		holder.ivHide   = (ImageView) convertView.findViewById(R.id.hide_iv);
		holder.btnFav   = (ImageButton) convertView.findViewById(R.id.fav_btn);
		holder.btnLock  = (ImageButton) convertView.findViewById(R.id.lock_btn);
		holder.btnHide  = (ImageButton) convertView.findViewById(R.id.hide_btn);
		holder.btnRename= (ImageButton) convertView.findViewById(R.id.rename_btn);
		holder.btnDel   = (ImageButton) convertView.findViewById(R.id.del_btn);
		convertView.setTag(holder);

		// If the name view or the item is missing, the bare inflated layout is returned with no
		// flags, listeners or fixed height applied.
		if (mChanList != null && holder != null && holder.chanName != null && mChanList.get(position) != null) {
			holder.chanName.setText(mChanList.get(position).chan_num + ". " + mChanList.get(position).name);

			if (mAllowdMove) {
				holder.btnFav.setVisibility(View.GONE);
				holder.btnLock.setVisibility(View.GONE);
				holder.btnHide.setVisibility(View.GONE);
				holder.btnRename.setVisibility(View.GONE);
				holder.btnDel.setVisibility(View.GONE);
			} else {
				holder.btnFav.setVisibility(View.VISIBLE);
				holder.btnLock.setVisibility(View.VISIBLE);
				holder.btnHide.setVisibility(View.VISIBLE);
				holder.btnRename.setVisibility(View.VISIBLE);
				holder.btnDel.setVisibility(View.VISIBLE);
			}

			// "$" Mask
			if (mChanList.get(position).scrambled_flag == 0) {
				// Every flag below follows the same rule: 0 hides the icon and any non-zero value
				// shows it.
				holder.ivCost.setVisibility(View.GONE);
			} else {
				holder.ivCost.setVisibility(View.VISIBLE);
			}

			// HD Mask
			if (mChanList.get(position).hd == 0) {
				holder.ivHd.setVisibility(View.GONE);
			} else {
				holder.ivHd.setVisibility(View.VISIBLE);
			}

			// favor Mask
			if (mChanList.get(position).favor == 0) {
				holder.ivFav.setVisibility(View.GONE);
			} else {
				holder.ivFav.setVisibility(View.VISIBLE);
			}
			// lock Mask
			if (mChanList.get(position).lock == 0) {
				// The lock button shows the opposite icon: an unlocked channel gets the lock icon
				// and a locked one gets the unlock icon.
				holder.ivLock.setVisibility(View.GONE);
				holder.btnLock.setImageResource(R.drawable.icon_lock);
			} else {
				holder.ivLock.setVisibility(View.VISIBLE);
				holder.btnLock.setImageResource(R.drawable.icon_unlock);
			}
			// hide Mask
			if (mChanList.get(position).skip == 0) {
				holder.ivHide.setVisibility(View.GONE);
			} else {
				holder.ivHide.setVisibility(View.VISIBLE);
			}

			// All five buttons share one listener, which tells them apart by view id.
			holder.btnFav.setOnClickListener(mOnClickListener);
			holder.btnLock.setOnClickListener(mOnClickListener);
			holder.btnHide.setOnClickListener(mOnClickListener);
			holder.btnRename.setOnClickListener(mOnClickListener);
			holder.btnDel.setOnClickListener(mOnClickListener);

			// Row height is fixed at 115 dp converted to pixels; at density 3.0 that is 345 px.
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ChanMgrAdapter.dip2px(mContext, 115));
			convertView.setLayoutParams(params);
		}

		return convertView;
	}

    private class ChanHolder {
        SegoTextView  chanName;
        ImageView     ivCost;
        ImageView     ivHd;
        ImageView     ivFav;
        ImageView     ivLock;
        ImageView     ivHide;
        ImageButton   btnFav;
        ImageButton   btnLock;
        ImageButton   btnHide;
        ImageButton   btnRename;
        ImageButton   btnDel;
    }

    /**
     * Redraws every row so the buttons appear or vanish together for the new mode.
     */
    public void setAllowMove(boolean allow) {
        mAllowdMove = allow;
        notifyDataSetChanged();
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: 115 dp at density 1.5 gives
     * 172.5 + 0.5, which becomes 173 px.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }


    /**
     * Moves the item at start so it lands next to the item that was at down: before it when moving
     * up, after it when moving down. Both indices are positions before the move. With A,B,C,D,
     * update(0,2) removes A, finds C at 1 and inserts at 2, giving B,C,A,D; update(3,1) removes D,
     * finds B at 1 and inserts there, giving A,D,B,C.
     */
    public void update(int start, int down) {
        Log.i(TAG, "update start:" + start + ",down:" + down);
        ChanInfo info_start = mChanList.get(start);
        ChanInfo info_down = mChanList.get(down);
        mChanList.remove(start);
        
        // The target is found again by indexOf, because removing start shifts every later position
        // down by one.
        int index = mChanList.indexOf(info_down);
        
        if(start > down) {
    		if(index == 0){
    			mChanList.add(0,info_start);
    		}else{
    			mChanList.add(index,info_start);
    		}
        } else {
        	if(index == mChanList.size()){
    			mChanList.add(index,info_start);
        	}else{
    			mChanList.add(index+1,info_start);
        	}
        }
        
        notifyDataSetChanged();
    }

    public ArrayList<ChanInfo> getModifyChanList() {
    	return mModifyChanList;
    }
    
    /**
     * The action is "favor", "name", "del", "lock" or "skip"; v is the pressed button, and no row
     * position is passed.
     */
    public interface OnChanMgrAdapterListener {
    	void onEditAction(String action, View v);
    }
    
    public void setOnChanMgrAdapterListener(OnChanMgrAdapterListener l) {
    	mListener  = l;
    }

    private View.OnClickListener   mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if(!mAllowdMove) {
            	switch(v.getId()) {
                    case R.id.fav_btn:
                    	if(mListener != null) {
                            mListener.onEditAction("favor", v);
                    	}
                        break;

                    case R.id.rename_btn:
                    	if(mListener != null) {
                            mListener.onEditAction("name", v);
                    	}
                        break;

                    case R.id.del_btn:
                    	if(mListener != null) {
                            mListener.onEditAction("del", v);
                    	}
                        break;
                    case R.id.lock_btn:
                    	if(mListener != null) {
                   			Log.d(TAG, "ChanMgrAdapter.mChanList.lock_btn");
                            mListener.onEditAction("lock", v);
                    	}
                       break;
                    // The hide button reports its action as "skip", the same field that drives the
                    // hide icon.
                    case R.id.hide_btn:
                    	if(mListener != null) {
                   			Log.d(TAG, "ChanMgrAdapter.mChanList.hide_btn");
                            mListener.onEditAction("skip", v);
                    	}
                       break;
                    default:
                    	break;
                }
            }
        }

    };


    /**
     * Swaps the two channel numbers and records both channels; calling it twice on one pair swaps
     * them back but appends both entries again.
     */
    private void modifyChanNum(ChanInfo info_start, ChanInfo info_down) {

        int chan_num_start = info_start.chan_num;
        int chan_num_down = info_down.chan_num;

        info_start.chan_num = chan_num_down;
        info_down.chan_num = chan_num_start;
        mModifyChanList.add(info_start);
        mModifyChanList.add(info_down);
    }
}
