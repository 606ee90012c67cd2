/*
 * Shows the names of the .jpg pictures in the mpic folder under SystemConst.BASE_ROOT_PATH and
 * opens a tapped one in an image viewer. initializeView gets the names from listPic, binds them to
 * a plain ArrayAdapter, and turns a tapped name back into a full path for startMyImg. When the
 * screen is destroyed, the same name array is passed to FileUtil.ReNameExName along with newString
 * and oldString.
 */
package com.drabenex.android.privatecloud.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.drabenex.android.privatecloud.data.SystemConst;
import com.drabenex.android.privatecloud.tool.FileUtil;
import com.drabenex.android.privatecloud.tool.LogUtil;
import com.drabenex.android.privatecloud.tool.PicFilter;
import com.drabenex.android.smartRC.R;

import java.io.File;

public class PicListActivity extends Activity {
	private static final String TAG = "PicListActivity";
 
	/**
	 * Holds bare file names, not paths, and is null when the folder could not be listed.
	 */
	String[] pictureString;    //定义一个字符数组，用来存放文件名
       ListView list;
       Context mContext;
	   String oldString;
	   String newString;
    @Override
    public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.cloud_pic_list_page);
            mContext = this;
            initializeView();
    }
    
  //初始化视图
    private void initializeView() {
            list = (ListView) findViewById(R.id.list1);
            pictureString =  listPic(SystemConst.BASE_ROOT_PATH+"/");
            // A null result or an empty array leaves the list without an adapter, so the screen
            // shows no rows.
            if(pictureString!=null){
            int len = pictureString.length;
            if(len > 0 ){
            	LogUtil.e("pictureString", "pictureString len: "+len);
                    final ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,  android.R.layout.simple_expandable_list_item_1, pictureString);
                    list.setAdapter(adapter);
                    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id)  {
                            	// The item is a bare file name, resolved in the mpic folder it was
                            	// listed from.
                            	startMyImg(SystemConst.BASE_ROOT_PATH + "/mpic/" + adapter.getItem(position));
                            }
                    });
            }
            }
    }

    
    /**
     * picPath must end with a slash because "mpic/" is appended directly: initializeView passes
     * BASE_ROOT_PATH + "/", giving BASE_ROOT_PATH/mpic/.
     */
    public String[] listPic(String picPath){
 	   String pic_path = picPath+"mpic"+"/";
 	   LogUtil.e(TAG, "查看以下文件路径的图片集合："+pic_path);
 	   File file = new File(pic_path);
      //取子文件中的jpg文件
      PicFilter pictureFilter = new PicFilter(".jpg");
      // Only files accepted by a PicFilter built with ".jpg" are returned; listFiles gives null
      // when the folder is missing or unreadable, and that null goes back to the caller.
      File files[] = file.listFiles(pictureFilter);
      if (files == null) {
          return null;
      }
      String picturePath[] = new String[files.length];

      if (files.length > 0) {
    	  int len = files.length;
             for (int i = 0; i < len; i++) {
            	 picturePath[i] = files[i].getName();
             }
      }
 	  return picturePath;
    }
    
    private void startMyImg(String filePath ){
    	//用于判断该文件的路径是否真的是一个正常文件，而不是一个目录     
        File file = new File(filePath);    
        if (file.isFile() && file.exists()) {    
            Intent intent = new Intent(Intent.ACTION_VIEW);    
            intent.setDataAndType(Uri.fromFile(file), "image/*");    
            startActivity(intent);    
        }   
    }

    public void ResetToListAdapter(){    
        // Skipped when listing failed, so ReNameExName never receives a null name array.
        if(pictureString != null ){
            FileUtil.ReNameExName(pictureString, newString, oldString);
        }
	}
    
    @Override
    public void onDestroy(){
     super.onDestroy();
     // Runs after super.onDestroy, with the names listed when the screen was built.
     ResetToListAdapter();
    }	
}
