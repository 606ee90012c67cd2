/*
 * Provides one shared instance over the external images URI. init must supply a context before
 * getImagesBucketList is called. That method queries each image's id, path and bucket name, groups
 * the rows into ImageBucket objects, and caches the result until a refresh is asked for.
 */
package com.drabenex.android.privatecloud.ui.activity.findfile;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The phone's pictures grouped by folder (bucket), read from the MediaStore.
 */
public class AlbumHelper {
	private static AlbumHelper instance;
	private final Uri mUri;
	private Context mContext;
	private List<ImageBucket> mBuckets;

	protected AlbumHelper(Uri uri) {
		mUri = uri;
	}

	public static AlbumHelper getHelper() {
		// Created on first use and shared after that, so a context set by init stays for later
		// callers.
		if (instance == null) {
			instance = new AlbumHelper(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		return instance;
	}

	public void init(Context context) {
		mContext = context;
	}

	/** Reads the buckets again when refresh is set or on the first call. */
	public List<ImageBucket> getImagesBucketList(boolean refresh) {
		if (mBuckets != null && !refresh) {
			return mBuckets;
		}
		// The LinkedHashMap keeps buckets in the order their first image appears in the cursor.
		// Images with the same bucket display name are merged into one bucket.
		Map<String, ImageBucket> buckets = new LinkedHashMap<String, ImageBucket>();
		Cursor cur = mContext.getContentResolver().query(mUri, new String[] {MediaStore.MediaColumns._ID,
				MediaStore.MediaColumns.DATA, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME}, null, null, null);
		while (cur != null && cur.moveToNext()) {
			String name = cur.getString(2);
			ImageBucket bucket = buckets.get(name);
			if (bucket == null) {
				bucket = new ImageBucket();
				bucket.bucketName = name;
				bucket.imageList = new ArrayList<ImageItem>();
				buckets.put(name, bucket);
			}
			ImageItem item = new ImageItem();
			item.imageId = cur.getString(0);
			item.imagePath = cur.getString(1);
			bucket.imageList.add(item);
			// count follows imageList's size; for example, three rows named Camera give one bucket
			// with count 3.
			bucket.count++;
		}
		if (cur != null) {
			cur.close();
		}
		// Replaces the cache even when the cursor was null, which leaves an empty list.
		mBuckets = new ArrayList<ImageBucket>(buckets.values());
		return mBuckets;
	}
}
