/*
 * Holds process-wide settings: the application context, storage paths, broadcast action strings
 * and the server host URL. The host URL is held in NetConst.API_URL and also saved to shared
 * preferences, so getHostUrl falls back to the saved value when the field is null. Upload and
 * download URLs are built from that host by plain concatenation. appContext must be set before any
 * method here that reads or writes preferences or sends a broadcast.
 */
package com.drabenex.android.privatecloud.data;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.drabenex.android.privatecloud.base.net.NetConst;
import com.drabenex.android.privatecloud.tool.LogUtil;
import com.drabenex.android.privatecloud.tool.SharePrefs;

public class SystemConst {
	public static Context appContext;
	public static String BASE_ROOT_PATH = Environment.getExternalStorageDirectory().getPath();
	public static String FOLDER_PACKAGE_NAME = "Privatecloud";
	public static String absolutely_sd_path = Environment.getExternalStorageDirectory().getAbsolutePath();
	
	public static boolean IS_IN_CLOUD_FRAGMENT = false;
	public static final String NOTIFY_EXTENDS_NAME = "COM.CLOUD.ANDROID.NOTIFY.EXTENDSNAME";
	public static final String SHOW_UPLOAD_ACTIONBAR = "COM.CLOUD.ANDROID.SHOW.UPLOAD.ACTIONBAR";
	public static final String HIDE_UPLOAD_ACTIONBAR = "COM.CLOUD.ANDROID.HIDE.UPLOAD.ACTIONBAR";

	public static final String REFRESH_UPLIST_FRAGMENT = "COM.CLOUD.ANDROID.REFRESH.UPLIST.FRAG";
	public static final String REFRESH_UPLOAD_LIST = "COM.CLOUD.ANDROID.REFRESH.UPLOADLIST";
	
	public static final String REFRESH_DOWNLOADLIST_FRAGMENT = "COM.CLOUD.ANDROID.REFRESH.DOWNLOADLIST.FRAG";
	public static final String REFRESH_DOWNLOAD_LIST = "COM.CLOUD.ANDROID.REFRESH.DOWNLOADLIST";

	public static String SDcard_Receiver_File_Path =absolutely_sd_path+"/"+FOLDER_PACKAGE_NAME;
	
	public static String CURRENt_PARENT_PATH = "";
	
	/**
	 * Returns null when both NetConst.API_URL and the saved preference are unset; a value read
	 * from preferences is not copied back into NetConst.
	 */
	public static String getHostUrl() {
		String HostUrl = NetConst.API_URL;
		if (HostUrl == null)
			HostUrl = SharePrefs.get(appContext, "key_host_url", null);
		return HostUrl;
	}

	public static void setHostUrl(String hostUrl) {
		NetConst.API_URL = hostUrl;
		SharePrefs.set(appContext, "key_host_url", hostUrl);
	}

	public static String getUpFileHostUrl() {
		// With a null host the result is "nullUpload/Upfile", because string concatenation turns
		// null into text.
		String UpFile_RequestURL = getHostUrl() + "Upload/Upfile";
		LogUtil.e("UpFile_RequestURL", UpFile_RequestURL);
		return UpFile_RequestURL;
	}
	public static String getDownLoadPath(String filePath){
		// replaceFirst treats DirStander as a regular expression and swaps only its first match
		// for "dir". getInfo can return null when no session is stored.
		String newUrl = getHostUrl()+filePath.replaceFirst(UserSessionManager.getInfo().DirStander, "dir");
		return newUrl;
		
	}
	private static boolean isShowExtendsName =false;
	/**
	 * Reads the preference on every call, defaulting to false, and refreshes the cached field with
	 * it.
	 */
	public static boolean isShowExtendsName() {
		isShowExtendsName  = SharePrefs.get(appContext, "isShowExtendsName", false);
		return isShowExtendsName;
	}
	public static void setExtendsName(boolean isExtendsName){
		isShowExtendsName = isExtendsName;
		SharePrefs.set(appContext, "isShowExtendsName", isExtendsName);
		// Broadcasts NOTIFY_EXTENDS_NAME so registered receivers learn the setting changed.
		appContext.sendBroadcast(new Intent(NOTIFY_EXTENDS_NAME));
	}
	
	
	 public static String getExtensionName(String filename) { 
	        if ((filename != null) && (filename.length() > 0)) { 
	            int dot = filename.lastIndexOf('.'); 
	            // The dot must not be the last character: "a.tar.gz" gives "gz", while "name",
	            // "name." and null return the input unchanged.
	            if ((dot >-1) && (dot < (filename.length() - 1))) { 
	                return filename.substring(dot + 1); 
	            } 
	        } 
	        return filename; 
	    } 
	    
	    public static String getFileNameNoEx(String filename) { 
	        if ((filename != null) && (filename.length() > 0)) { 
	            int dot = filename.lastIndexOf('.'); 
	            // Once a dot is found this bound always holds, so any dot counts: "a.tar.gz" gives
	            // "a.tar", "name." gives "name", ".rc" gives "".
	            if ((dot >-1) && (dot < (filename.length()))) { 
	                return filename.substring(0, dot); 
	            } 
	        } 
	        return filename; 
	    } 
	
	
}
