/*
 * Fills one grid cell per ImageBucket with the thumbnail of the bucket's first entry, loaded
 * through a shared VideoFramePicBmpCache, and with the label "name (count)"; getCount treats a
 * null list as empty.
 */
package com.drabenex.android.privatecloud.ui.activity.findfile.video;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabenex.android.privatecloud.ui.activity.findfile.ImageBucket;
import com.drabenex.android.smartRC.R;

import java.util.List;

/**
 * The grid of media folders: each shows its first item, its name and its count.
 */
public class VideoImageAdapter extends BaseAdapter {
	private final Activity act;
	private final List<ImageBucket> dataList;
	/**
	 * Built with a null loading bitmap, so a cell stays blank until its thumbnail is ready.
	 */
	private final VideoFramePicBmpCache cache = new VideoFramePicBmpCache(null);

	public VideoImageAdapter(Activity act, List<ImageBucket> dataList) {
		this.act = act;
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public ImageBucket getItem(int position) {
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
		ImageBucket bucket = dataList.get(position);
		ImageView image = (ImageView) convertView.findViewById(R.id.image);
		String cover = bucket.imageList.isEmpty() ? null : bucket.imageList.get(0).imagePath;
		// Set before displayBmp, because the cache draws a thumbnail finished in the background
		// only while the view's tag still equals that path, so a recycled cell ignores stale
		// loads.
		image.setTag(cover);
		cache.displayBmp(image, cover);
		((TextView) convertView.findViewById(R.id.item_image_grid_text)).setText(bucket.bucketName + " (" + bucket.count + ")");
		return convertView;
	}
}
