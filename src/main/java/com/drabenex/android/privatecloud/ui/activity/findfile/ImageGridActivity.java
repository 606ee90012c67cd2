/*
 * Shows the images of one folder in a grid and uploads the ones the user picks. The images arrive
 * as a serialized ImageItem list. onCreate copies CloudFragment.parentPath into the static
 * SystemConst.CURRENt_PARENT_PATH, which is shown in the path label and used as the upload target;
 * the folder chooser may change it before the upload. The adapter reports the selection count
 * through a callback that relabels the confirm button, and it receives the handler used for the
 * limit toast. On confirm, each path in Bimp.pathMap goes to UpFileHelper, then the map is
 * cleared, an upload-list refresh broadcast is sent and the screen closes.
 */
package com.drabenex.android.privatecloud.ui.activity.findfile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drabenex.android.privatecloud.bean.FileBean;
import com.drabenex.android.privatecloud.data.SystemConst;
import com.drabenex.android.privatecloud.tool.LogUtil;
import com.drabenex.android.privatecloud.ui.activity.UpLoadFetch;
import com.drabenex.android.privatecloud.ui.activity.comup.UpFileHelper;
import com.drabenex.android.privatecloud.ui.firsttab.ChooseFolderActivity;
import com.drabenex.android.privatecloud.ui.firsttab.CloudFragment;
import com.drabenex.android.smartRC.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 这个是显示一个文件夹里面的所有图片时的界面
 * 显示照片界面的Activity
 */
public class ImageGridActivity extends Activity {


	private Context context;
	List<ImageItem> dataList;//用来装载数据源的列表
	AlbumHelper helper;
	ImageGridAdapter adapter;//自定义的适配器
	RelativeLayout mChooseRly; 
	public static final String EXTRA_IMAGE_LIST = "imagelist";
	private String mTitle;

	
	/**
	 * Handed to ImageGridAdapter in initView; only what == 0 is handled, showing a toast that at
	 * most 9 pictures can be chosen, and other codes are ignored.
	 */
	Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(ImageGridActivity.this, "最多选择9张图片", 400)
						.show();
				break;

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cloud_activity_image_grid);
		mTitle=getIntent().getStringExtra("title");
		pathTV  = (TextView) findViewById(R.id.path_tv);
		// The shared static is reset from CloudFragment.parentPath on each onCreate, so a folder
		// chosen earlier on another screen is replaced here.
		SystemConst.CURRENt_PARENT_PATH=CloudFragment.parentPath;
	    if(SystemConst.CURRENt_PARENT_PATH !=null){
	    	pathTV.setText(CloudFragment.parentPath);
	    }else{
	    	pathTV.setText("");
	    }
		TextView title=(TextView) findViewById(R.id.title);
		title.setText(mTitle);
		helper = AlbumHelper.getHelper();
		helper.init(getApplicationContext());

		// Must be read before initView, because the adapter is built from this list; the cast
		// assumes the extra was stored as a List of ImageItem.
		dataList = (List<ImageItem>) getIntent().getSerializableExtra(
				EXTRA_IMAGE_LIST);
		context = this;
		initView();
		Button backBtn = (Button) findViewById(R.id.back_button);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		

		bt = (Button) findViewById(R.id.bt);
		
		bt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The selection is read from Bimp.pathMap and not from this adapter; it is cleared
				// once the uploads are queued.
				int     picsCount=Bimp.pathMap.size();
				// With no selected paths nothing is uploaded and only a toast is shown.
				if(picsCount>0)
				{	
						// Each key is taken as a local file path; a new UpFileHelper is created
						// per entry and uploads it into the current parent folder at the upload
						// host URL.
						Iterator<Map.Entry<String, String>> itr = Bimp.pathMap.entrySet()
								.iterator();
						    while (itr.hasNext()) {
						    	Map.Entry<String, String> entry = itr.next();
								FileBean bean=new FileBean();
								bean.FilePath=entry.getKey();
								UpFileHelper helper = UpFileHelper
										.create(ImageGridActivity.this.context);
								helper.UpFile(SystemConst.CURRENt_PARENT_PATH,bean.FilePath, SystemConst.getUpFileHostUrl());
							}
						Bimp.pathMap.clear();
						// Sent after all UpFile calls so listeners of REFRESH_UPLIST_FRAGMENT can
						// reload before this screen finishes.
						ImageGridActivity.this.context.sendBroadcast(new Intent(
								SystemConst.REFRESH_UPLIST_FRAGMENT));
						finish();
				}
				else
				{
					Toast.makeText(ImageGridActivity.this.context, "", Toast.LENGTH_SHORT).show();
				}
			}

		});
	    
	}
	
	private void initView() {
		mChooseRly=(RelativeLayout) findViewById(R.id.choose_folder_rly);
		mChooseRly.setOnClickListener(chooseFolderOnclickListener);
		gridView = (GridView) findViewById(R.id.gridview);
		// A transparent selector keeps the grid from drawing its own press highlight over the
		// cells.
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

		adapter = new ImageGridAdapter(this, dataList,mHandler);
		gridView.setAdapter(adapter);
		// Each count reported by the adapter becomes the button text, e.g. 3 selected gives 完成(3).
		adapter.setTextCallback(new ImageGridAdapter.TextCallback() {
			public void onListen(int count) {
				bt.setText("完成(" + count + ")");
			}
		});
		

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Only rebinds the visible cells so they redraw; any change of selection is left
				// to the adapter.
				adapter.notifyDataSetChanged();
			}

		});

	}
	private View.OnClickListener chooseFolderOnclickListener=new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			Intent intent=new Intent(context,ChooseFolderActivity.class);
			// The chooser's answer returns to onActivityResult under request code 1008.
			startActivityForResult(intent, choose_folder_requestCode);
		}
		
	};
	Map<String, String> params = new HashMap<String, String>();
	String RequestURL = SystemConst.getHostUrl() + "Upload/Upfile";
	UpLoadFetch mFetcher = new UpLoadFetch();
	Button bt;
	GridView gridView;
	TextView pathTV;
	/**
	 * Serves both as the folder-chooser request code and as the result code onActivityResult
	 * expects back.
	 */
	final int choose_folder_requestCode=1008;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.e("onActivityResult","requestCode:"+requestCode+" resultCode:"+resultCode);
		// The label is refreshed only when both codes are 1008; it then shows whatever the static
		// CURRENt_PARENT_PATH holds, or nothing if it is null.
		if(requestCode==choose_folder_requestCode&&resultCode==choose_folder_requestCode){
			 if(SystemConst.CURRENt_PARENT_PATH !=null){
			    	pathTV.setText(SystemConst.CURRENt_PARENT_PATH);
			    }else{
			    	pathTV.setText("");
			    }
		}
	}
}
