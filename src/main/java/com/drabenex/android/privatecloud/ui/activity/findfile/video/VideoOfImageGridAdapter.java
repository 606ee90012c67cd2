/*
 * Binds a list of image items to a grid of thumbnail cells, where each cell shows a bitmap from a
 * cache, a selection mark and a label background. Tapping a thumbnail toggles that item's
 * selection, keeps a running count and a path map in step, and reports the count to an optional
 * callback. The entries in Bimp.drr plus this adapter's selections are capped at 9. At the cap,
 * only deselection works, and tapping an unselected item sends message 0 to the supplied handler.
 * Selection lives on the ImageItem objects themselves, so recycled cells can redraw it.
 */
package com.drabenex.android.privatecloud.ui.activity.findfile.video;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabenex.android.privatecloud.ui.activity.findfile.Bimp;
import com.drabenex.android.privatecloud.ui.activity.findfile.ImageItem;
import com.drabenex.android.smartRC.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoOfImageGridAdapter extends BaseAdapter
{
	/**
	 * Optional listener that receives the new selectTotal after every toggle; when it is null the
	 * notification is skipped.
	 */
	private TextCallback textcallback = null;

	final String TAG = getClass().getSimpleName();

    List<ImageItem> dataList;

    VideoFramePicBmpCache cache;

    /**
     * Paths of the items selected through this adapter, each mapped to itself; a path is added on
     * select and removed on deselect.
     */
    Map<String, String> map = new HashMap<String, String>();
    /**
     * Items toggled on in this adapter; it is added to Bimp.drr.size() when checking the cap of 9.
     */
    private int selectTotal = 0;
    
    Activity act;
    /**
     * A 1x1 bitmap put into the selection mark in place of the check icon whenever an item is not
     * selected.
     */
    Bitmap mDefaultBitmap;

    private Handler mHandler;

    public VideoOfImageGridAdapter(Activity act, List<ImageItem> dataList, Handler mHandler) {
        this.act = act;
        this.dataList = dataList;
        cache = new VideoFramePicBmpCache(null);
        this.mHandler = mHandler;
        mDefaultBitmap = Bitmap.createBitmap(1, 1,Bitmap.Config.ARGB_8888);
    }
    
    
    public interface TextCallback
	{
		public void onListen(int count);
	}

	public void setTextCallback(TextCallback listener)
	{
		textcallback = listener;
	}

    
    /**
     * A null list yields an empty grid instead of an exception.
     */
    @Override
    public int getCount() {

        
        if (dataList != null) {
            return dataList.size();
        }
        return 0;
    }

    /**
     * Always returns null, so callers must read dataList directly for the item at a position.
     */
    @Override
    public Object getItem(int position) {

        return null;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final Holder holder;
        // A fresh cell is inflated once and its child views are kept in a Holder tag; recycled
        // cells reuse that Holder.
        if (convertView == null) {
            holder = new Holder();

            convertView = View.inflate(act, R.layout.cloud_item_image_grid, null);
            holder.iv = (ImageView)convertView.findViewById(R.id.image);
            holder.selected = (ImageView)convertView.findViewById(R.id.isselected);
            holder.text = (TextView)convertView.findViewById(R.id.item_image_grid_text);
            convertView.setTag(holder);
        } else {
            holder = (Holder)convertView.getTag();

        }
        final ImageItem item = dataList.get(position);
       
        
        // The image view is tagged with the item's path before the cache is asked to display that
        // path into it.
        holder.iv.setTag(item.imagePath);
        cache.displayBmp(holder.iv, item.imagePath);
        
        // Both branches reset the visuals because a recycled cell may still show another item's
        // selection state.
        if (item.isSelected) {
        	holder.selected.setImageResource(R.drawable.cloud_icon_data_select);
        	holder.text.setBackgroundResource(R.drawable.cloud_bgd_relatly_line);
        }
        else {
        	holder.selected.setImageBitmap(mDefaultBitmap);
        	holder.text.setBackgroundColor(0);
        }
        // Example: with Bimp.drr holding 7 and selectTotal at 1, 7+1 < 9, so tapping an unselected
        // item selects it and selectTotal becomes 2. A tap on a second unselected item then finds
        // 7+2 >= 9, sends message 0 and changes nothing. Tapping a selected item still deselects
        // it.
        holder.iv.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The position and item are the ones captured when this cell was last bound, and
                // the listener is replaced on each bind.
                String path = dataList.get(position).imagePath;
                // 已选数量（含 Bimp.drr）上限为 9
                if (Bimp.drr.size() + selectTotal < 9) {
                	item.isSelected = !item.isSelected;
					                
	                if (item.isSelected) {
	                	holder.selected.setImageResource(R.drawable.cloud_icon_data_select);
	                	holder.text.setBackgroundResource(R.drawable.cloud_bgd_relatly_line);
	                    selectTotal++;
	                    if (textcallback != null) {
							textcallback.onListen(selectTotal);
						}
	                    map.put(path, path);
	                }
	                else if (!item.isSelected) {
	                	holder.selected.setImageBitmap(mDefaultBitmap);
	                	holder.text.setBackgroundColor(0);
	                	selectTotal--;
	                	if (textcallback != null) {
							textcallback.onListen(selectTotal);
						}
	                	map.remove(path);
	                }
                }
                else if (Bimp.drr.size() + selectTotal >= 9) {
                    if (item.isSelected) {
                        	item.isSelected = !item.isSelected;
                            holder.selected.setImageBitmap(mDefaultBitmap);
                            holder.text.setBackgroundColor(0);
                            selectTotal--;
                            if (textcallback != null) {
                                textcallback.onListen(selectTotal);
                            }
                            map.remove(path);
                    }
                    else {
                        // An empty message with what = 0; the owner of mHandler decides how to
                        // report that the limit was reached.
                        Message message = Message.obtain(mHandler, 0);
                        message.sendToTarget();
                    }
                    
                }
                

                
            }
        });

        return convertView;
    }

    /**
     * Caches the thumbnail, selection mark and label of one inflated cell.
     */
    class Holder {
        private ImageView iv;
        private ImageView selected;
        private TextView text;
    }

}
