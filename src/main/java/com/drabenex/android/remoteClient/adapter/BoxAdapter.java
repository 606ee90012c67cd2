/*
 * Shows the discovered boxes by friendly name and highlights the selected one with a pressed icon,
 * colour and tag. The selection is kept as a list index derived from a DeviceItem in
 * setCurSelIndex. addItem, removeItem and clear change the caller's list itself and refresh the
 * view.
 */
package com.drabenex.android.remoteClient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.drabenex.android.remoteClient.gui.SegoTextView;
import com.drabenex.android.remoteClient.struct.DeviceItem;
import com.drabenex.android.smartRC.R;

import java.util.ArrayList;

/**
 * This adapter shows the list of boxes and marks the selected one.
 */
public class BoxAdapter extends BaseAdapter {
	private Context mContext = null;
	private LayoutInflater mInflater = null;
	private ArrayList<DeviceItem> mDeviceList = null;
	/**
	 * A value of -1 means no row is highlighted, which is also the result when setCurSelIndex gets
	 * an item not in the list.
	 */
	private int mCurIndex = -1;

	public BoxAdapter(Context context, ArrayList<DeviceItem> deviceList) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mDeviceList = deviceList;
	}

	@Override
	public int getCount() {
		return mDeviceList.size();
	}

	@Override
	public DeviceItem getItem(int position) {
		return mDeviceList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		BoxHolder holder = null;
		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.box_item, null);
			holder = new BoxHolder();

			holder.ivIcon = (ImageView) convertView.findViewById(R.id.icon_iv);
			holder.txtAddress = (SegoTextView) convertView.findViewById(R.id.address_txt);
			holder.ivSelTag = (ImageView) convertView.findViewById(R.id.select_tag);

			convertView.setTag(holder);

		} else {
			holder = (BoxHolder) convertView.getTag();
		}

		if (mCurIndex == position) {
			holder.ivIcon.setImageResource(R.drawable.box_icon_press);
			holder.txtAddress.setTextColor(mContext.getResources().getColor(R.color.box_select));
			holder.ivSelTag.setImageResource(R.drawable.box_select_tag);
		} else {
			holder.ivIcon.setImageResource(R.drawable.box_icon);
			holder.txtAddress.setTextColor(mContext.getResources().getColor(R.color.box_unselect));
			holder.ivSelTag.setImageResource(R.drawable.box_unselect_tag);
		}
		// Each DeviceItem must carry a device with details, since the name is read through that
		// chain on every bind.
		holder.txtAddress.setText(mDeviceList.get(position).getDevice().getDetails().getFriendlyName());
		return convertView;
	}

	// Set the current select box index
	public void setCurSelIndex(DeviceItem deviceItem) {
		// indexOf finds the item by equals. For a list [A, B, C], selecting B gives index 1, and
		// the refresh redraws row 1 as selected.
		mCurIndex = mDeviceList.indexOf(deviceItem);
		notifyDataSetChanged();
	}

	public void addItem(DeviceItem item) {
		// When the list is null, the add and the refresh are both skipped.
		if (mDeviceList != null) {
			mDeviceList.add(item);
			notifyDataSetChanged();
		}
	}

	public void removeItem(DeviceItem item) {
		if (mDeviceList != null) {
			// The selected index is kept as a position and is not recalculated here. After
			// removing a row before it, the highlight falls on the next item until setCurSelIndex
			// is called again.
			mDeviceList.remove(item);
			notifyDataSetChanged();
		}
	}

	public void clear() {
		if (mDeviceList != null) {
			// mCurIndex is left unchanged, so it applies again to whatever item later lands at
			// that position.
			mDeviceList.clear();
			notifyDataSetChanged();
		}
	}

	private class BoxHolder {
		ImageView ivIcon;
		SegoTextView txtAddress;
		ImageView ivSelTag;
	}

}
