/*
 * Plain holder for a local file's name, path and type, plus a selection flag that starts false.
 */
package com.drabenex.android.privatecloud.bean;

public class LocalFileBean {
	public String FileName;
	public String FilePath;
	public int FileType;
	public boolean isSelected = false;// 是否被选中
}
