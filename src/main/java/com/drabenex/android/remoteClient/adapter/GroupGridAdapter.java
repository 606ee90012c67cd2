/*
 * Adapts a list of FavInfo groups to grid cells showing each group's name and an icon chosen by
 * its tag flag. The constructor keeps the caller's list reference, so changes to it appear once
 * the caller calls notifyDataSetChanged.
 */
package com.drabenex.android.remoteClient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.drabenex.android.remoteClient.gui.SegoTextView;
import com.drabenex.android.remoteClient.struct.FavInfo;
import com.drabenex.android.smartRC.R;

import java.util.ArrayList;

public class GroupGridAdapter extends BaseAdapter {

    private LayoutInflater mInflater = null;
    private ArrayList<FavInfo> mGroupList = null;

    public GroupGridAdapter(Context c, ArrayList<FavInfo> groupList) {
        mInflater = LayoutInflater.from(c);
        this.mGroupList = groupList;
    }

    @Override
    public int getCount() {
        return mGroupList.size();
    }

    @Override
    public FavInfo getItem(int position) {
        return mGroupList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GroupHolder holder = null;
        // A new cell caches its icon and name views in a GroupHolder tag, so recycled cells skip
        // findViewById.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.chan_groupgrid_item, null);
            holder = new GroupHolder();
            holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.txtName = (SegoTextView) convertView.findViewById(R.id.txt_name);

            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }

        FavInfo info = mGroupList.get(position);
        // A set tag selects select_no_fav_btn and a clear one select_fav_btn, so both branches set
        // the icon and a recycled cell never keeps its old image.
        if (info.tag)
            holder.ivIcon.setImageResource(R.drawable.select_no_fav_btn);
        else
            holder.ivIcon.setImageResource(R.drawable.select_fav_btn);

        holder.txtName.setText(info.name);

        return convertView;
    }

    private class GroupHolder {
        ImageView ivIcon;
        SegoTextView txtName;
    }
}
