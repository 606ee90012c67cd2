/*
 * Holds a fixed server directory prefix and a static, mutable list of FileBean entries shared
 * app-wide.
 */
package com.drabenex.android.privatecloud.data;

import com.drabenex.android.privatecloud.bean.FileBean;

import java.util.ArrayList;
import java.util.List;

public class DownLoadConst {

	public static final String URL_DIR = "/dir/com.dbin.privatecloudserver/";
	
	public static List<FileBean> UpLoadList  = new ArrayList<FileBean>();
}
