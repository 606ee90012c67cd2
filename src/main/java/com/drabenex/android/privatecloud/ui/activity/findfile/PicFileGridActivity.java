/*
 * Loads the picture buckets afresh each time the activity is created and shows them in a grid
 * through VideoImageAdapter. Tapping a bucket starts ImageGridActivity with that bucket's image
 * list and its name as the title.
 */
package com.drabenex.android.privatecloud.ui.activity.findfile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.drabenex.android.privatecloud.ui.activity.findfile.video.VideoImageAdapter;
import com.drabenex.android.smartRC.R;

import java.io.Serializable;
import java.util.List;

/**
 * The phone's picture albums; one opens ImageGridActivity with its pictures.
 */
public class PicFileGridActivity extends Activity {
	private List<ImageBucket> dataList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cloud_file_list_pages);
		((TextView) findViewById(R.id.title)).setText(R.string.f_picture);
		AlbumHelper helper = AlbumHelper.getHelper();
		// Passes the application context, so the long-lived shared helper does not hold on to this
		// activity.
		helper.init(getApplicationContext());
		// true forces a new MediaStore query, so pictures added since the last visit appear. The
		// query runs on the main thread during onCreate.
		dataList = helper.getImagesBucketList(true);
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		GridView gridView = (GridView) findViewById(R.id.gridview);
		gridView.setAdapter(new VideoImageAdapter(this, dataList));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(PicFileGridActivity.this, ImageGridActivity.class);
				// Passed as Serializable. The list AlbumHelper builds is an ArrayList of
				// ImageItem, and ImageItem must itself be serializable for the extra to be
				// marshalled.
				intent.putExtra(ImageGridActivity.EXTRA_IMAGE_LIST, (Serializable) dataList.get(position).imageList);
				intent.putExtra("title", dataList.get(position).bucketName);
				startActivity(intent);
			}
		});
	}
}
