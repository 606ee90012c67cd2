/*
 * Adapts a list of LocalFileBean to rows with a name, a folder or document icon and, for files, a
 * check box. Checking a box sets the bean's isSelected and puts its path and name into mMap.
 * Unchecking clears both, so getMap holds the current selection in the order the files were
 * checked. The adapter keeps the caller's list and does not copy it.
 */
package com.drabenex.android.privatecloud.ui.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabenex.android.privatecloud.bean.LocalFileBean;
import com.drabenex.android.smartRC.R;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Rows of local files and folders; a file's check box adds it to or takes it from the selection.
 */
public class FileListAdapter extends BaseAdapter {
	private final Context mContext;
	private final List<LocalFileBean> mList;
	/**
	 * Keyed by FilePath, so a path appears at most once however often it is checked.
	 */
	private final Map<String, String> mMap = new LinkedHashMap<String, String>();

	public FileListAdapter(Context context, List<LocalFileBean> list) {
		mContext = context;
		mList = list;
	}

	/** The selected files, keyed by path. */
	public Map<String, String> getMap() {
		return mMap;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public LocalFileBean getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so each piece of row state below is set again for the current bean.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.cloud_fileselect_item, parent, false);
		}
		final LocalFileBean bean = mList.get(position);
		((TextView) convertView.findViewById(R.id.text)).setText(bean.FileName);
		((ImageView) convertView.findViewById(R.id.icon)).setImageResource(bean.FileType == -1 ? R.drawable.cloud_folder : R.drawable.cloud_doc);
		CheckBox check = (CheckBox) convertView.findViewById(R.id.check);
		// The recycled row's old listener still points at the bean it showed before. Clearing it
		// first stops setChecked from changing that bean's isSelected or the map.
		check.setOnCheckedChangeListener(null);
		check.setChecked(bean.isSelected);
		// Folders, marked by FileType -1, hide the box, so they can't enter the selection.
		check.setVisibility(bean.FileType == -1 ? View.GONE : View.VISIBLE);
		check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean checked) {
				bean.isSelected = checked;
				if (checked) {
					mMap.put(bean.FilePath, bean.FileName);
				} else {
					mMap.remove(bean.FilePath);
				}
			}
		});
		return convertView;
	}
}
