/*
 * Lists UPnP Device objects by friendly name in mp_dmslist_item rows. The constructor keeps the
 * caller's list object itself, while refreshData copies the new list and redraws, so later changes
 * to a list passed to refreshData stay hidden until the next refreshData call.
 */
package com.drabenex.android.remoteClient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drabenex.android.smartRC.R;

import java.util.ArrayList;
import java.util.List;

import org.cybergarage.upnp.Device;

/**
 * The media servers found, by name.
 */
public class DeviceAdapter extends BaseAdapter {
	private final Context mContext;
	private List<Device> mDevices;

	public DeviceAdapter(Context context, List<Device> devices) {
		mContext = context;
		mDevices = devices;
	}

	public void refreshData(List<Device> devices) {
		// Unlike the constructor, this takes a copy; a null argument throws NullPointerException
		// here, and a null list from the constructor fails later, in getCount.
		mDevices = new ArrayList<Device>(devices);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mDevices.size();
	}

	@Override
	public Device getItem(int position) {
		return mDevices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.mp_dmslist_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.content_txt)).setText(mDevices.get(position).getFriendlyName());
		return convertView;
	}
}
