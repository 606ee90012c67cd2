/*
 * Gives one shared AlbumHelper aimed at the external video content URI; getHelper creates it on
 * the first call and returns that same instance on later calls.
 */
package com.drabenex.android.privatecloud.ui.activity.findfile.video;

import android.provider.MediaStore;

import com.drabenex.android.privatecloud.ui.activity.findfile.AlbumHelper;

/**
 * The phone's videos grouped by folder, read from the MediaStore.
 */
public class VideoHelper extends AlbumHelper {
	private static VideoHelper instance;

	private VideoHelper() {
		super(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
	}

	public static VideoHelper getHelper() {
		if (instance == null) {
			instance = new VideoHelper();
		}
		return instance;
	}
}
