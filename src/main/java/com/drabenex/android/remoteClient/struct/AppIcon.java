/*
 * Pairs an icon URL with the ImageView that should show it; toString prints only the URL.
 */
package com.drabenex.android.remoteClient.struct;

import android.widget.ImageView;

public class AppIcon {
	public String url;
	public ImageView imageView;
	public AppIcon(String url, ImageView imageView){
		this.url=url;
		this.imageView=imageView;
	}
	@Override
	public String toString() {
		return "AppIcon [url = " + url + " ]";
	}
	
	
}
