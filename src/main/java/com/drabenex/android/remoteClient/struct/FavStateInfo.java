/*
 * Couples a boolean state with the channel list shown for it and, optionally, the ListView that
 * displays that list.
 */
package com.drabenex.android.remoteClient.struct;

import android.widget.ListView;

import java.util.ArrayList;

public class FavStateInfo {

	public boolean state;
	public ListView listview;
	public ArrayList<ChanInfo> chanlist;
	
	/**
	 * Leaves listview null, so callers of getListview must first set it through setListview or
	 * handle null.
	 */
	public FavStateInfo(boolean Fragcurstate, ArrayList<ChanInfo> chanlist) {
		this.state = Fragcurstate;
		this.chanlist = chanlist;
	}

	public FavStateInfo(boolean Fragcurstate, ListView listview, ArrayList<ChanInfo> chanlist) {
		this.state = Fragcurstate;
		this.listview = listview;
		this.chanlist = chanlist;
	}

	public boolean isState() {
		return state;
	}

	public void setState(boolean state) {
		this.state = state;
	}


	public ListView getListview() {
		return listview;
	}

	public void setListview(ListView lv) {
		this.listview = lv;
	}
	
	public ArrayList<ChanInfo> getChanlist() {
		return chanlist;
	}

	public void setChanlist(ArrayList<ChanInfo> chanlist) {
		// The list held already needs no refill; clearing it first would empty it.
		if (chanlist == this.chanlist) return;
		// Refills the held list in place instead of swapping the reference, so any code already
		// holding that list sees the new contents; the held list must be non-null.
		this.chanlist.clear();
		this.chanlist.addAll(chanlist);
	}
}
