/*
 * Makes sure the receive folder at SystemConst.SDcard_Receiver_File_Path exists before a download
 * writes there.
 */
package com.drabenex.android.privatecloud.ui.activity.download.helper;

import com.drabenex.android.privatecloud.data.SystemConst;
import com.drabenex.android.privatecloud.tool.LogUtil;

import java.io.File;

public class FileSaveUtil {
	
	/**
	 * 创建系统文件夹
	 */
	public static void CreateSystemFile(){
		File f = new File(SystemConst.SDcard_Receiver_File_Path);
		// True whenever the path exists, as a file or a folder, so nothing is created then.
		if (f.isFile() || (!f.isFile() && f.exists())) {
			
		} else {
			LogUtil.v("MainActivity", "Make a dir.:"
					+ SystemConst.SDcard_Receiver_File_Path);
			// Make dir first.
			f.mkdirs();
			LogUtil.v("MainActivity", "Make a dir success? :" + f.mkdirs());
		}
	}

}
