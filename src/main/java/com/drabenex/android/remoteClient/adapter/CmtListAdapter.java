/*
 * Shows each string in its own setlist_item row, inflating that layout only when no recycled row
 * is offered, and sets only the title text.
 */
package com.drabenex.android.remoteClient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.drabenex.android.smartRC.R;

/**
 * The settings rows; each has a "new" badge (R.id.icon_tag), hidden until an update is found.
 */
public class CmtListAdapter extends ArrayAdapter<String> {

	public CmtListAdapter(Context context, String[] items) {
		super(context, R.layout.setlist_item, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with parent but attachToRoot false, so the row gets layout params from the
			// list while the list still adds it itself.
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.setlist_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.title_txt)).setText(getItem(position));
		return convertView;
	}
}
