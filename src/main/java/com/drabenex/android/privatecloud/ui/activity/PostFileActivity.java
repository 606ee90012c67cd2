/*
 * A screen with four buttons for trying file transfers. Both upload buttons send mFile, a fixed
 * picture in the external storage mpic folder resolved in onCreate. One posts it as a multipart
 * form to RequestURL through UploadUtil.post, the other passes it to UpLoadFetch.uploadFile, each
 * on a new thread. The other two buttons open MyFileManagerDlgActivity for a result and
 * PicListActivity, and onActivityResult shows the returned "file" extra in textView.
 */
package com.drabenex.android.privatecloud.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.drabenex.android.privatecloud.base.activity.BaseActivity;
import com.drabenex.android.privatecloud.tool.FileUtil;
import com.drabenex.android.privatecloud.tool.LogUtil;
import com.drabenex.android.smartRC.R;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class PostFileActivity extends BaseActivity {
	/**
	 * Request code for MyFileManagerDlgActivity; onActivityResult reacts only to this code.
	 */
	public static final int FILE_RESULT_CODE = 1;
	File mFile;
	TextView textView;
	UpLoadFetch mFetcher = new UpLoadFetch();
	String RequestURL = "http://192.168.1.5:8080/Upload/Upfile";  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cloud_upload_file_page);
		initTitle("UpLoad_File");
	    // setupView is called explicitly after setContentView, since it looks up views in that
	    // layout.
	    setupView();
	    String path = Environment.getExternalStorageDirectory().getPath()+"/mpic"+"/rain.jpg";
	    // mFile is resolved once here and used unchanged by both upload buttons.
	    mFile = FileUtil.isFile(path);
	    LogUtil.e(TAG, "path: "+ path);
	}

	@Override
	protected void GetIntentData() {
	}

	@Override
	protected void init() {
	}

	@Override
	protected void setupView() {
		textView = (TextView) findViewById(R.id.textView1);
		Button upBtn = (Button)findViewById(R.id.btn_scan);
		upBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The upload runs on its own thread so the blocking network call stays off the UI
				// thread; every click starts another thread.
				new Thread(){  
	                public void run() {
				    	cratePostParams(); 
	                }
	          }.start(); 
			}
		});
		
		Button upBtn2 =  (Button)findViewById(R.id.btn_scan2);
		upBtn2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				 new Thread(){  
		                public void run() {
					    	 UpLoadFetch.uploadFile(mFile);
		                }
		          }.start(); 
			}
		});
		
		Button selectBtn =  (Button)findViewById(R.id.select_button);
		selectBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext,MyFileManagerDlgActivity.class);
				startActivityForResult(intent, FILE_RESULT_CODE);
			}
		});
		
		
		Button picBtn =  (Button)findViewById(R.id.pic_btn);
		picBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext,PicListActivity.class);
				startActivity(intent);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null intent, as returned when the opened screen set no result data, is ignored, as is
		// a missing extras bundle.
		if (FILE_RESULT_CODE == requestCode && null != data) {
			Bundle b = data.getExtras(); //data为B中回传的Intent   
			if(b != null ){
				textView.setText("选择文件夹为："+b.getString("file"));
				Log.e(TAG, "选择文件夹为："+b.getString("file"));
			}
		}
	}
	
	/**
	 * Each text field's value equals its key, and the file is sent under the form name uploadfile.
	 */
	public void cratePostParams(){
		Map<String, String> params = new HashMap<String, String>();  
        params.put("send_userId", "send_userId");  
        params.put("send_email", "send_email");  
        params.put("send_name", "send_name");  
        params.put("receive_email", "receive_email");  
          
        Map<String, File> files = new HashMap<String, File>();  
        files.put("uploadfile", mFile);  
          
        try {  
            UploadUtil.post(RequestURL, params, files);  
        } catch (IOException e) {  
            e.printStackTrace();  
        } 
	}
}
