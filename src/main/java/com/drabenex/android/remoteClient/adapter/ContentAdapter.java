/*
 * Lists UPnP media entries, each row showing an icon and the entry's title, and reuses recycled
 * rows through a tag holder. The icon comes from the media type, and entries that are neither
 * video, audio nor image get a folder-style icon chosen by title. The list is held by reference,
 * so refreshData swaps in a different list and clear empties the caller's list object.
 */
package com.drabenex.android.remoteClient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.drabenex.android.mediaplayer.upnp.MediaItem;
import com.drabenex.android.mediaplayer.upnp.UpnpUtil;
import com.drabenex.android.remoteClient.gui.SegoTextView;
import com.drabenex.android.smartRC.R;

import java.util.List;

public class ContentAdapter extends BaseAdapter {

    private LayoutInflater      mInflater      = null;

    private List<MediaItem>     mContentItem   = null;

    /**
     * The list must be non-null before the adapter is drawn, because getCount calls size on it.
     */
    public ContentAdapter(Context context, List<MediaItem> contentItem) {
        mInflater = LayoutInflater.from(context);
        mContentItem = contentItem;
    }

    public void refreshData(List<MediaItem> contentItem) {
        mContentItem = contentItem;
        notifyDataSetChanged();
    }

    /**
     * Empties the held list in place, which is the object the caller supplied, and notifies only
     * when a list exists.
     */
    public void clear() {
        if (mContentItem != null) {
            mContentItem.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mContentItem.size();
    }


    @Override
    public Object getItem(int position) {
        return mContentItem.get(position);
    }


    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MediaHolder holder = null;
        // New rows are inflated once and store their holder as the tag; recycled rows take it
        // back, and both fields are reset below so nothing stale remains.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.mp_contentlist_item, null);
            holder = new MediaHolder();
            holder.ivIcon = (ImageView) convertView.findViewById(R.id.icon_iv);
            holder.txtContent = (SegoTextView) convertView
                    .findViewById(R.id.content_txt);
            convertView.setTag(holder);
        } else {
            holder = (MediaHolder) convertView.getTag();
        }

        MediaItem dataItem = (MediaItem) getItem(position);

        if (UpnpUtil.isVideoItem(dataItem)) {
            holder.ivIcon.setImageResource(R.drawable.ic_video);
        }else if (UpnpUtil.isAudioItem(dataItem)) {
            holder.ivIcon.setImageResource(R.drawable.ic_music);
        }else if (UpnpUtil.isImageItem(dataItem)) {
            holder.ivIcon.setImageResource(R.drawable.ic_image);
        } else {
            // Non-media entries are matched by exact title: "Videos" and "Audios" get their own
            // icons, and any other title, null included, gets the image-folder icon.
            String title = dataItem.getTitle();
            if ("Videos".equals(title)) {
                holder.ivIcon.setImageResource(R.drawable.ic_video_file);
            } else if ("Audios".equals(title)) {
                holder.ivIcon.setImageResource(R.drawable.ic_music_file);
            } else {
                holder.ivIcon.setImageResource(R.drawable.ic_image_file);
            }
        }

        holder.txtContent.setText(dataItem.getTitle());

        return convertView;
    }

    private class MediaHolder {
        ImageView    ivIcon;
        SegoTextView txtContent;
    }

}
