/*
 * Adapts a list of AppInfo entries into rows with a title, an icon and a delete button. In
 * uninstall mode, a row whose flag is false shows its delete button and shakes its icon. Clicking
 * the button sends an uninstall request for that package through the application's RcAction. Icons
 * are loaded by an ImageLoader only after setImageLoader has created one.
 */
package com.drabenex.android.remoteClient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabenex.android.remoteClient.struct.AppInfo;
import com.drabenex.android.remoteClient.upnp.RcAction;
import com.drabenex.android.remoteClient.util.AppDelegate;
import com.drabenex.android.remoteClient.util.ImageLoader;
import com.drabenex.android.smartRC.R;

import java.util.ArrayList;

/**
 * This adapter shows the app list, with a delete button for each app
 * while in uninstall mode.
 */
public class AppListAdapter extends BaseAdapter {
	private Context context = null;
	private LayoutInflater inflater = null;
	private ArrayList<AppInfo> data = null;
	/**
	 * Stays null until setImageLoader is called; getView skips icon loading while it is null.
	 */
	public ImageLoader imageLoader = null;
	private RcAction mRcAction = null;
	/**
	 * The setter does not call notifyDataSetChanged, so rows only change mode the next time
	 * getView binds them.
	 */
	public boolean isUninstallStatus = false;

	public AppListAdapter (Context c, ArrayList<AppInfo> d) {
		this.context = c;
		this.data = d;
		// The application context must be an AppDelegate, or this cast throws ClassCastException.
		this.mRcAction = ((AppDelegate)context.getApplicationContext()).getRcAction();
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount () {
		return data.size();
	}

	public Object getItem (int i) {
		return data.get(i);
	}

	public long getItemId (int i) {
		return i;
	}

	public View getView (int i, View view, ViewGroup parent) {
		final APKHodler holder;
		if (view == null) {
			view = inflater.inflate(R.layout.applist_item, null);
			holder = new APKHodler();

			holder.title = (TextView) view.findViewById(R.id.title);
			holder.thumb_image = (ImageView) view.findViewById(R.id.list_image);
			holder.del_btn = (ImageButton) view.findViewById(R.id.del_btn);
			view.setTag(holder);
		} else {
			holder = (APKHodler) view.getTag();
		}

		final AppInfo info = data.get(i);
		holder.title.setText(info.title);
		// Rebound on every call, so getInfo on a recycled row's holder returns the entry it now
		// shows.
		holder.info = info;
		if (isUninstallStatus()) {
			// A true flag keeps a row free of the delete button and the shake even in uninstall
			// mode.
			if (info.flag) {
				holder.del_btn.setVisibility(View.GONE);
				holder.thumb_image.clearAnimation();
			} else {
				holder.del_btn.setVisibility(View.VISIBLE);
				//add shake animation
				Animation shakeAnim = AnimationUtils.loadAnimation(context, R.anim.anim);
				shakeAnim.reset();
				shakeAnim.setFillAfter(true);
				holder.thumb_image.startAnimation(shakeAnim);
			}
		} else {
			holder.del_btn.setVisibility(View.GONE);
			holder.thumb_image.clearAnimation();
		}

		// Ask the box to uninstall the app when the delete button is clicked
		holder.del_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mRcAction.uninstallApp(info.pkgname);
			}
		});

		// load the app icon
		if (imageLoader != null) {
			imageLoader.DisplayImage(info.pkgname, holder.thumb_image);
		}

		return view;
	}

	// set the imageLoader
	public void setImageLoader (RcAction rcAction) {
		// Each call creates a fresh ImageLoader and replaces any earlier one.
		this.imageLoader = new ImageLoader(context, rcAction);
	}

	public boolean isUninstallStatus() {
		return isUninstallStatus;
	}

	public void setUninstallStatus(boolean isUninstallStatus) {
		this.isUninstallStatus = isUninstallStatus;
	}

	public class APKHodler {
		TextView title;
		ImageView thumb_image;
		ImageButton del_btn;
		private AppInfo info;
		public AppInfo getInfo() {
			return info;
		}
	}
}
