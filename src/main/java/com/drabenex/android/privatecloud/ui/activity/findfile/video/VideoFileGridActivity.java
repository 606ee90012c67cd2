/*
 * Lists video folders as a grid and opens the tapped one in VideoOfImageGridActivity. onCreate
 * reads the launch extras and may call FileUtils.deleteDir. It then fetches the VideoHelper
 * singleton, loads the bucket list and builds the views. initData has to run before initView,
 * because the adapter is created from dataList. Each tap passes that bucket's image list and name
 * to the next screen.
 */
package com.drabenex.android.privatecloud.ui.activity.findfile.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.drabenex.android.privatecloud.ui.activity.findfile.FileUtils;
import com.drabenex.android.privatecloud.ui.activity.findfile.ImageBucket;
import com.drabenex.android.smartRC.R;

import java.io.Serializable;
import java.util.List;

/**
 * 这个是列举所有文件夹的界面
 */
public class VideoFileGridActivity extends Activity {
	public static final String EXTRA_IMAGE_LIST = "imagelist";
	List<ImageBucket> dataList;
	GridView gridView;
	VideoHelper helper;
	VideoImageAdapter adapter;
	Context mContext;
	private String shopId;
	private boolean mHavePic;
	private String mCircleType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cloud_file_list_pages);
		TextView mTitleV = (TextView) findViewById(R.id.title);
		String mTStr = getResources().getString(R.string.f_video);
		mTitleV.setText(mTStr);
		mContext = this;
		int flag = getIntent().getIntExtra("flag", 0);
		shopId = getIntent().getStringExtra("ShopID");
		mCircleType = getIntent().getStringExtra("CircleType");
		mHavePic = getIntent().getBooleanExtra("HavaPic", false);
		// Only a flag extra of 1 triggers FileUtils.deleteDir; a missing extra defaults to 0 and
		// skips it.
		if (flag == 1) {
			FileUtils.deleteDir();
		}
		helper = VideoHelper.getHelper();
		helper.init(getApplicationContext());
		initData();
		initView();
	}

	private void initData() {
		// The same list object is given to the adapter, so click positions index exactly the
		// buckets the grid shows.
		dataList = helper.getImagesBucketList(false);
	}

	private void initView() {
		Button backBtn = (Button) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				VideoFileGridActivity.this.finish();
			}
		});
		gridView = (GridView) findViewById(R.id.gridview);

		adapter = new VideoImageAdapter(this, dataList);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				int listSize = dataList.size();
				// Positions outside the list are ignored, so a tap never indexes past dataList.
				if (position >= 0 && position < listSize) {
					Intent intent = new Intent(mContext, VideoOfImageGridActivity.class);
					// The item list travels as a Serializable extra, which relies on ImageItem
					// implementing Serializable; this key and the Title key match what
					// VideoOfImageGridActivity reads.
					intent.putExtra(VideoOfImageGridActivity.EXTRA_IMAGE_LIST,
							(Serializable) dataList.get(position).imageList);
					intent.putExtra("Title", dataList.get(position).bucketName);
					startActivity(intent);
				}
			}
		});

	}

}
