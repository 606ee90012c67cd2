/*
 * Shows one album's pictures in a grid, loads the thumbnails through VideoFramePicBmpCache, and
 * toggles a picture's selection on tap. The selection lives both in each ImageItem's isSelected
 * and in the shared Bimp.pathMap. The tap handler updates both together, then the tick overlay,
 * then the callback with the new count.
 */
package com.drabenex.android.privatecloud.ui.activity.findfile;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabenex.android.privatecloud.ui.activity.findfile.video.VideoFramePicBmpCache;
import com.drabenex.android.smartRC.R;

import java.util.List;

/**
 * The pictures of one album; tapping one chooses it for upload (into Bimp.pathMap), at most 9
 * together with Bimp.drr. One more sends message 0 to the handler.
 */
public class ImageGridAdapter extends BaseAdapter {
	private final Activity act;
	private final List<ImageItem> dataList;
	private final Handler mHandler;
	private final VideoFramePicBmpCache cache = new VideoFramePicBmpCache(null);
	private TextCallback textcallback;

	public interface TextCallback {
		public void onListen(int count);
	}

	public ImageGridAdapter(Activity act, List<ImageItem> dataList, Handler handler) {
		this.act = act;
		this.dataList = dataList;
		this.mHandler = handler;
	}

	public void setTextCallback(TextCallback listener) {
		textcallback = listener;
	}

	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public ImageItem getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(act, R.layout.cloud_item_image_grid, null);
		}
		final ImageItem item = dataList.get(position);
		final ImageView image = (ImageView) convertView.findViewById(R.id.image);
		final ImageView selected = (ImageView) convertView.findViewById(R.id.isselected);
		image.setTag(item.imagePath);
		cache.displayBmp(image, item.imagePath);
		// Set on every bind because rows are recycled and may still show another item's tick.
		selected.setVisibility(item.isSelected ? View.VISIBLE : View.INVISIBLE);
		((TextView) convertView.findViewById(R.id.item_image_grid_text)).setText("");
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only new selections are limited, so deselecting always works. For example, with
				// 2 paths in drr and 7 in pathMap, a tenth tap is refused and the handler gets
				// message 0.
				if (!item.isSelected && Bimp.drr.size() + Bimp.pathMap.size() >= 9) {
					mHandler.sendEmptyMessage(0);
					return;
				}
				// isSelected and pathMap change together, so the grid and the upload list stay in
				// step.
				item.isSelected = !item.isSelected;
				if (item.isSelected) {
					Bimp.pathMap.put(item.imagePath, item.imagePath);
				} else {
					Bimp.pathMap.remove(item.imagePath);
				}
				selected.setVisibility(item.isSelected ? View.VISIBLE : View.INVISIBLE);
				if (textcallback != null) {
					// Reports only pathMap's size; the pictures in drr are not counted.
					textcallback.onListen(Bimp.pathMap.size());
				}
			}
		});
		return convertView;
	}
}
