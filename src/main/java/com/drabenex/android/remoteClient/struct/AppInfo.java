/*
 * Plain holder for one app's title, package name and activity name plus two boolean flags, with a
 * toString that lists all five fields.
 */
package com.drabenex.android.remoteClient.struct;

public class AppInfo {
	public String title;
	public String pkgname;
	public String actname;
	public boolean running;
	public boolean flag;
	@Override
	public String toString() {
		return "AppInfo [title = " + title + ", pkgname = "
				+ pkgname + ", actname = " + actname + ", running = "
				+ running + ", flag = " + flag + " ]";
	}	
}
