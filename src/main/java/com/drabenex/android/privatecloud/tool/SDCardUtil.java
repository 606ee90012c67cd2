/*
 * Reports whether external storage is mounted, by comparing its state string with MEDIA_MOUNTED.
 */
package com.drabenex.android.privatecloud.tool;

import android.os.Environment;

public class SDCardUtil {

	/**
	 * 判断SD卡是否被挂载
	 */
	public static boolean checkSDCard(){
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
}
