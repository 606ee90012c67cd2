/*
 * Serializable record for one audio file: id, path, display name, size text, selection flag.
 */
package com.drabenex.android.privatecloud.ui.activity.findfile.audio;

import java.io.Serializable;

public class MusicBean implements Serializable{
	
	public boolean isSelected=false;
	public String Id;
	public String Path;
	public String name;
	public String Size;

}
