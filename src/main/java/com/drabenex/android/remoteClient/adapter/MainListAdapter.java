/*
 * Builds the four-entry home menu, where each row is a coloured tile with an icon and a title, and
 * starts the activity for the tapped row. The entries come from four parallel arrays indexed by
 * position, so the arrays must keep the same length and order. setHasDVBCallback asks an RcAction
 * whether a DVB module is present. The answer arrives later in get_dvbmodule_value_success, which
 * sets the flag that can block the dtv entry and saves it in shared preferences.
 */
package com.drabenex.android.remoteClient.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.drabenex.android.mediaplayer.activity.DMSActivity;
import com.drabenex.android.remoteClient.activity.ControlActivity;
import com.drabenex.android.remoteClient.activity.EpgChannelActivity;
import com.drabenex.android.remoteClient.activity.SetActivity;
import com.drabenex.android.remoteClient.callback.RcActionCallback;
import com.drabenex.android.remoteClient.gui.SegoTextView;
import com.drabenex.android.remoteClient.upnp.RcAction;
import com.drabenex.android.smartRC.R;

public class MainListAdapter extends BaseAdapter implements RcActionCallback.GetDvbModuleValueCallback {
	private static final String TAG = "MainListAdapter";
	private Context mContext = null;
	private LayoutInflater mInflater = null;
	/**
	 * Starts true, so the dtv entry opens until a reply reports no DVB module; a failed or
	 * never-sent request leaves it true.
	 */
	private boolean mHasDvbModule = true;

	/**
	 * Parallel to mIcons, mTitles and mIntents: position 0 is rcu, 1 dtv, 2 dlna and 3 setting,
	 * and only position 1 is gated by mHasDvbModule.
	 */
	private int[] mBgColors = { R.color.rcu_bg, R.color.channel_bg,
			R.color.dlna_bg, R.color.setting_bg };
	private int[] mIcons = { R.drawable.rcu, R.drawable.channel,
			R.drawable.dlna, R.drawable.setting };
	private int[] mTitles = { R.string.rcu, R.string.dtv,
			R.string.dlna, R.string.setting };

	// Activity opened for each list entry, by position
	private Class<?>[] mIntents = { ControlActivity.class,
			EpgChannelActivity.class, DMSActivity.class, SetActivity.class };

	public MainListAdapter(Context c) {
		this.mContext = c;
		mInflater = LayoutInflater.from(c);
	}

	/**
	 * Registers this adapter as the callback before sending the request, so the reply reaches it;
	 * with a null action nothing is asked and the flag keeps its value.
	 */
	public void setHasDVBCallback(RcAction mAction) {
		if (mAction != null) {
			mAction.setCallback(this);
			mAction.getDvbModuleValue();
		}
	}

	@Override
	public int getCount() {
		// The length of mBgColors sets the row count, so every other array must hold at least this
		// many entries.
		return mBgColors.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the background colour resource id of the row, not a model object.
		return mBgColors[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChanHolder mHolder;
		// Child views are looked up and cached in a holder only for a newly inflated row; a
		// recycled row reuses the holder stored in its tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.mainlist_item, null);
			mHolder = new ChanHolder();
			mHolder.bgLLayout = (LinearLayout) convertView.findViewById(R.id.bg_layout);
			mHolder.ivIcon = (ImageView) convertView.findViewById(R.id.icon_iv);
			mHolder.txtTitle = (SegoTextView) convertView.findViewById(R.id.title_txt);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ChanHolder) convertView.getTag();
		}

		mHolder.bgLLayout.setBackgroundResource(mBgColors[position]);
		mHolder.ivIcon.setImageResource(mIcons[position]);
		mHolder.txtTitle.setText(mTitles[position]);

		// A new listener is set on every bind because a recycled row may have shown another
		// position before.
		mHolder.bgLLayout.setOnClickListener(new LayoutOnClickListener(position));
		return convertView;
	}

	private class ChanHolder {
		LinearLayout bgLLayout;
		ImageView ivIcon;
		SegoTextView txtTitle;
	}

	private class LayoutOnClickListener implements View.OnClickListener {
		private int index = 0;

		public LayoutOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			 // Only position 1 is gated: without a DVB module it shows a toast instead of opening
			 // the channel screen.
			 if(index == 1 && !mHasDvbModule) 
			 {
				 Toast.makeText(mContext, R.string.withoutDVB, Toast.LENGTH_SHORT)
					.show();
			 }
			 else
			 {
				 // A null slot shows the not-finished toast instead of starting an activity.
				 if (mIntents[index] == null) {
						Toast.makeText(mContext, R.string.withoutfinish, Toast.LENGTH_SHORT)
						.show();
					} else {
						mContext.startActivity(new Intent(mContext, mIntents[index]));
					} 
			 }
		}

	}

	@Override
	public void get_dvbmodule_value_success(boolean value) {
		Log.d(TAG, "MainListAdapter.get_dvbmodule_value_success."
				+ "value : " + value);
		// commit writes the value synchronously under dvb_module_value_key in the
		// dvb_module_value_info preferences file.
		mHasDvbModule = value;

		SharedPreferences sp = mContext.getSharedPreferences(
				"dvb_module_value_info",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("dvb_module_value_key", value);
		editor.commit();

	}

	@Override
	public void get_dvbmodule_value_failed() {
		// Only logs, so mHasDvbModule keeps its previous value.
		Log.d(TAG, "MainListAdapter.get_dvbmodule_value_failed");

	}

}
