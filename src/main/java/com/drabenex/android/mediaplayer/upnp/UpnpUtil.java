/*
 * Classifies items by a prefix of their upnp:class, so subclasses such as
 * object.item.videoItem.movie also match; an item with no class matches none.
 */
package com.drabenex.android.mediaplayer.upnp;

/**
 * Tells media items apart by their upnp:class.
 */
public class UpnpUtil {

	public static boolean isVideoItem(MediaItem item) {
		return isClass(item, "object.item.videoItem");
	}

	public static boolean isAudioItem(MediaItem item) {
		return isClass(item, "object.item.audioItem");
	}

	public static boolean isImageItem(MediaItem item) {
		return isClass(item, "object.item.imageItem");
	}

	private static boolean isClass(MediaItem item, String prefix) {
		return item.getObjectClass() != null && item.getObjectClass().startsWith(prefix);
	}
}
