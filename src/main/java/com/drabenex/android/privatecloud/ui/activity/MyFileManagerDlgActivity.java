/*
 * Lets the user browse the device's external storage and upload chosen files to the cloud folder
 * that was open when the screen started. getSortFiles rebuilds items and a fresh FileListAdapter
 * for one folder. Tapping a directory moves curPath down into it, while the back button and the
 * back key go through DoFinishJob, which either climbs one level using getPreParentPath or closes
 * the screen. The confirm button hands each path in the adapter's map to UpFileHelper, broadcasts
 * a refresh and closes. curPath, items and mAdapter are shared by these methods, and items must
 * match the adapter's rows for clicks to resolve.
 */
package com.drabenex.android.privatecloud.ui.activity;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.drabenex.android.privatecloud.bean.FileBean;
import com.drabenex.android.privatecloud.bean.LocalFileBean;
import com.drabenex.android.privatecloud.data.SystemConst;
import com.drabenex.android.privatecloud.tool.LogUtil;
import com.drabenex.android.privatecloud.tool.StringUtil;
import com.drabenex.android.privatecloud.ui.activity.comup.UpFileHelper;
import com.drabenex.android.privatecloud.ui.firsttab.CloudFragment;
import com.drabenex.android.smartRC.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MyFileManagerDlgActivity extends ListActivity {
	private List<LocalFileBean> items = null;
	/**
	 * rootPath is the top of the listing and the level at which going back closes the screen.
	 */
	private String rootPath = Environment.getExternalStorageDirectory().getPath();
    /**
     * curPath starts as "/" rather than rootPath, so a back press before any folder is opened
     * yields an empty parent and closes the screen.
     */
    private String curPath = "/";

	private static final String TAG = "MyFileManagerDlgActivity";
	FileListAdapter  mAdapter;
	Context          context;
	
	@Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.cloud_fileselect);
        context = this;
        // The parent path is copied now, so upLoadMathod sends every file to the cloud folder that
        // was current when this screen opened.
        SystemConst.CURRENt_PARENT_PATH = CloudFragment.parentPath;
        
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.s_choose_file);
        Button backButton = (Button) findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
                DoFinishJob();
			}
		});
        mPath = (TextView) findViewById(R.id.mPath);
        
        Button buttonConfirm = (Button) findViewById(R.id.buttonConfirm);
        buttonConfirm.setOnClickListener(new View.OnClickListener() { 
			
			@Override
			public void onClick(View v) {
				upLoadMathod();
			}
		});
        
        Button buttonCancle = (Button) findViewById(R.id.buttonCancle);
        buttonCancle.setOnClickListener(new View.OnClickListener() { 
			
			@Override
			public void onClick(View v) {
            	finish();
			}
		});
        
        getSortFiles(rootPath);
    }

 
    private TextView mPath;  
    private void DoFinishJob()
    {
    	 // Example with rootPath "/storage/emulated/0": from "/storage/emulated/0/DCIM" the parent
    	 // "/storage/emulated/0" is listed next. From rootPath itself the parent is non-empty, but
    	 // the screen closes instead of climbing above storage.
    	 String prePath = getPreParentPath(curPath);
    	 if(!StringUtil.isEmpty(prePath)){
    		 if(curPath.equals(rootPath)){
    			 curPath = "";
    			 finish();
    		 }
    		 else{
    			 curPath = prePath;
        		 getSortFiles(curPath);
    		 }
    	 }
    	 else{
    		 finish();
    	 }
    }

    
    /**
     * Returns the text before the last slash, or "" when the path is under two characters or its
     * only slash is the first one: "/a/b" gives "/a", but "/a" and "/" give "".
     */
    public String getPreParentPath(String path){  
        LogUtil.e(TAG, "path: "+path);  
        String peParentPath = "";  
        if(path.length() < 2){
            peParentPath = "";  
        }
        else{  
              int last = path.lastIndexOf("/");  
              if(last > 0){
                  peParentPath = path.substring(0, last);  
                  LogUtil.e(TAG, "peParentPath: "+peParentPath);  
              }
        }  
        return peParentPath;  
    }  
    
    public void getSortFiles(String filePath){ 
		mPath.setText(filePath);
        File logFolder = new File(filePath); 
        items = new ArrayList<LocalFileBean>();
        File tmpFile[] = logFolder.listFiles(); 
        // listFiles gives null for an unreadable or non-directory path; the empty adapter is still
        // installed so rows from the previous folder disappear.
        if(tmpFile == null || tmpFile.length <= 0 ){
            mAdapter = new FileListAdapter(this, items);
            setListAdapter(mAdapter);
            return ;
        }
        // Files are wrapped so Arrays.sort uses FileWrapper's ordering, then unwrapped in that
        // order.
        FileWrapper[] sortFiles = new FileWrapper[tmpFile.length]; 
        for (int i = 0; i < tmpFile.length; i++) 
                 sortFiles[i] = new FileWrapper(tmpFile[i]); 
        Arrays.sort(sortFiles);
        File[] files = new File[tmpFile.length]; 
        for (int i = 0; i < files.length; i++) 
        	files[i] = sortFiles[i].getFile();

        for(int i = 0; i < files.length; i++){
        	File file = files[i];
        	// Hidden entries are dropped here, so the positions onListItemClick receives index
        	// items, not files.
        	if (!file.isHidden()) {
        		LocalFileBean fileP = new LocalFileBean();
        		fileP.FileName = file.getName();
        		fileP.FilePath = file.getPath();
        		// FileType -1 marks a directory and 0 a file; onListItemClick only navigates on
        		// -1.
        		if (file.isDirectory())
                    fileP.FileType = -1;
                else
                	fileP.FileType = 0;

                items.add(fileP);
        	}          	
        }
        
        mAdapter = new FileListAdapter(this, items);
        setListAdapter(mAdapter);
    }
    
    public void upLoadMathod(){
    	// Only the map's keys are used, as paths; each gets its own UpFileHelper and is uploaded
    	// into CURRENt_PARENT_PATH.
    	int len =  mAdapter.getMap().size();
    	if(len > 0 ){
    		Iterator<Map.Entry<String, String>> itr = mAdapter.getMap().entrySet().iterator();  
    		while (itr.hasNext()) {    
    		    Map.Entry<String, String> entry = itr.next();    
    		     
    		 
    		    FileBean uploadFile = new FileBean();
    		    uploadFile.FilePath  = entry.getKey();
    		    
    		    UpFileHelper upFile =  UpFileHelper.create(context);
    			upFile.UpFile(SystemConst.CURRENt_PARENT_PATH,uploadFile.FilePath, SystemConst.getUpFileHostUrl());
    		}    
    		// The refresh broadcast and finish run once, after every UpFile call has returned.
    		context.sendBroadcast(new Intent(SystemConst.REFRESH_UPLIST_FRAGMENT));
    		finish();
    	}
    	else{
            // With nothing selected the screen stays open.
            Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
    	}
    }
 
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int len = items.size();
        // The bounds check rejects positions outside the current items; tapping a plain file does
        // nothing here.
        if(position >= 0 && position < len){
            LocalFileBean curFile = items.get(position);
            if(curFile.FileType == -1){ //dir
                curPath = curFile.FilePath;
                getSortFiles(curFile.FilePath);
            }
        }
    }
    
 //重写的onKeyDown事件响应函数  
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
    	boolean result = true;
        // Back is routed through DoFinishJob so it climbs folders the same way as the on-screen
        // back button; other keys keep default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            System.out.println("按下了back键   onKeyDown()");
            DoFinishJob();
            result = false;
        } else {  
            result = super.onKeyDown(keyCode, event);  
        }  
        
        return result;
    }  
}
