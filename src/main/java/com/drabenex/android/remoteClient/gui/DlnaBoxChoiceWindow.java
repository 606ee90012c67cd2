/*
 * Shows a full-screen popup that lists the devices from AllShareProxy's DMC device list, headed by
 * a local player entry, and passes the tapped entry's device to the subclass's choicedDevice. The
 * list is built once in the constructor. show creates a fresh PopupWindow on each call, and the
 * cancel button, the background layout and every device button close it through dismiss. The local
 * entry carries no device, so choicedDevice receives null for it.
 */
package com.drabenex.android.remoteClient.gui;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.drabenex.android.mediaplayer.proxy.AllShareProxy;
import com.drabenex.android.smartRC.R;

import java.util.ArrayList;
import java.util.List;

import org.cybergarage.upnp.Device;

/**
 * DLNABOX选择窗
 */
public abstract class DlnaBoxChoiceWindow {
	private int mWidth = 0;
	private int mHeight = 0;
	private Activity mActivity;
	private List<DispItem> devices = new ArrayList<DispItem>();
	private PopupWindow mPopupWindow;
	private View boxViewLayout;
	private ListView devices_lv;
	private LayoutInflater inflater;
	private Button cancel_btn;
	private LinearLayout bg_layout;
	private DeviceAdapter adapter;

	public DlnaBoxChoiceWindow(Activity activity) {
		mWidth = activity.getResources().getDisplayMetrics().widthPixels;
		mHeight = activity.getResources().getDisplayMetrics().heightPixels;
		mActivity = activity;
		inflater = activity.getLayoutInflater();
		boxViewLayout = inflater.inflate(R.layout.dlna_box_choice_layout, null);
		devices_lv = (ListView) boxViewLayout.findViewById(R.id.device_lv);
		cancel_btn = (Button) boxViewLayout.findViewById(R.id.cancel_btn);
		cancel_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}

		});
		bg_layout = (LinearLayout) boxViewLayout.findViewById(R.id.bg_layout);
		bg_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}

		});
		// The list is filled only here, so show does not pick up devices found after construction.
		devices.clear();
		for (Device d : AllShareProxy.getInstance(activity)
				.getDmcDeviceList()) {
			DispItem di = new DispItem();
			di.setDevice(d);
			di.setDisplayName(d.getFriendlyName());
			devices.add(di);
		}
		DispItem di = new DispItem();
		di.setDisplayName("本机播放器");
		// Inserted at index 0 so the local player always heads the list, above every found device.
		devices.add(0, di);
		adapter = new DeviceAdapter(activity, devices);
		devices_lv.setAdapter(adapter);
	}

	/**
	 * 显示选择框
	 */
	public void show(View view) {
		mPopupWindow = new PopupWindow(boxViewLayout, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		mPopupWindow.setBackgroundDrawable(null);
		mPopupWindow.setOutsideTouchable(true);
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		mPopupWindow.setFocusable(true);
		// Full-size and focusable, the popup takes key and touch input while open. Gravity.END
		// with zero offsets anchors it to the end edge of the window that holds the given view.
		mPopupWindow.showAtLocation(view, Gravity.END, 0, 0);
	}

	public void dismiss() {
		// Does nothing before the first show or when the popup is already closed.
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
	}

	public abstract void choicedDevice(Device device);

	private class DispItem {
		private Device device;
		private String displayName;

		public Device getDevice() {
			return device;
		}

		public void setDevice(Device device) {
			this.device = device;
		}

		public String getDisplayName() {
			return displayName;
		}

		public void setDisplayName(String displayName) {
			this.displayName = displayName;
		}

	}

	private class DeviceAdapter extends ArrayAdapter<DispItem> {

		public DeviceAdapter(Context context, List<DispItem> objects) {
			// Resource id 0 is passed because getView inflates its own row layout and never uses
			// the base class's default view.
			super(context, 0, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final DispItem dispItem = getItem(position);
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.dlna_box_choice_item,
						null);
				holder.deviceName_btn = (Button) convertView
						.findViewById(R.id.deviceName_btn);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The listener is reattached on every bind, because a recycled row would otherwise
			// report the item it showed earlier.
			holder.deviceName_btn.setText(dispItem.getDisplayName());
			holder.deviceName_btn
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The popup is closed before the device is handed to the subclass.
							dismiss();
							DlnaBoxChoiceWindow.this
									.choicedDevice(dispItem.getDevice());
						}

					});

			return convertView;
		}

	}

	private class ViewHolder {
		Button deviceName_btn;
	}
}
