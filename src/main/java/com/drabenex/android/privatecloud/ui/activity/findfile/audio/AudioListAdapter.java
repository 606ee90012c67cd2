/*
 * Lists MusicBean items in the platform's one-line row, showing each item's name field.
 */
package com.drabenex.android.privatecloud.ui.activity.findfile.audio;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The phone's songs, one name a row.
 */
public class AudioListAdapter extends ArrayAdapter<MusicBean> {

	public AudioListAdapter(Activity act, List<MusicBean> list) {
		super(act, android.R.layout.simple_list_item_1, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast holds because the root of simple_list_item_1 is a TextView; the next line then
		// replaces the toString text the base class set.
		TextView view = (TextView) super.getView(position, convertView, parent);
		view.setText(getItem(position).name);
		return view;
	}
}
