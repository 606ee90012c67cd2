/*
 * Adapter for a fixed six-cell grid in which each position gets a hard-coded icon and Chinese
 * label. getItem and getItemId carry no data, so callers work from the position alone.
 */
package com.drabenex.android.privatecloud.ui.firsttab;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabenex.android.smartRC.R;

public class UpGridViewDlgAdapter extends BaseAdapter {
	Context context;

	public UpGridViewDlgAdapter(Context cxt) {
		context = cxt;
	}

	@Override
	public int getCount() {
		// Fixed at six cells, matching cases 0–5 in getView and getTypeName.
		return 6;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	/**
	 * Returns 0 for every position.
	 */
	public int getTypeId(int position) {
		int typeId = 0;

		return typeId;
	}

	/**
	 * Label for a position; positions outside 0–5 keep the initial "全部".
	 */
	public String getTypeName(int position) {
		String typeName = "全部";
		switch (position) {
		case 0:
			typeName = "图片";
			break;

		case 1:
			typeName = "文档";
			break;

		case 2:
			typeName = "音乐";
			break;
		case 3:
			typeName = "视频";
			break;
		case 4:
			typeName = "全部";
			break;

		case 5:
			typeName = "新建文件夹";
			break;

		default:
			break;
		}
		return typeName;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh NavHolder is built on every call but is replaced by the tagged one when
		// convertView is recycled.
		LayoutInflater inflater = LayoutInflater.from(context);
		NavHolder holder = new NavHolder();
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.cloud_up_grid__dlg_item, null);
			holder.mImage = (ImageView) convertView.findViewById(R.id.gift_image);
			holder.typeName = (TextView) convertView.findViewById(R.id.type_name);
			convertView.setTag(holder);
		} else {
			holder = (NavHolder) convertView.getTag();
		}

		// Every bind resets both icon and label, so a recycled cell never keeps the previous
		// position's content.
		switch (position) {
		case 0:
			holder.mImage.setImageResource(R.drawable.cloud_nav_tab1);
			holder.typeName.setText("图片");
			break;
		case 1:
			holder.mImage.setImageResource(R.drawable.cloud_nav_tab2);
			holder.typeName.setText("文档");
			break;
		case 2:
			holder.mImage.setImageResource(R.drawable.cloud_nav_tab3);
			holder.typeName.setText("音乐");
			break;
		case 3:
			holder.mImage.setImageResource(R.drawable.cloud_nav_tab4);
			holder.typeName.setText("视频");
			break;
		case 4:
			holder.mImage.setImageResource(R.drawable.cloud_nav_tab5);
			holder.typeName.setText("全部");
			break;
		case 5:
			holder.mImage.setImageResource(R.drawable.cloud_nav_tab6);
			holder.typeName.setText("新建文件夹");
			break;

		default:
			break;
		}

		return convertView;
	}

	public class NavHolder {
		ImageView mImage;
		TextView typeName;
	}
}
