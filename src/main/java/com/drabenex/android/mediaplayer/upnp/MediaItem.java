package com.drabenex.android.mediaplayer.upnp;

import java.io.Serializable;

/**
 * One entry of a media server's folder: a container (folder) or an item with the URL of its
 * content.
 */
public class MediaItem implements Serializable {
	/**
	 * MediaItem is Serializable so it can travel in an Intent extra between activities.
	 */
	private String objectId;
	private String title;
	private String objectClass;
	private String res;

	public MediaItem() {
	}

	public MediaItem(String objectId, String title, String objectClass, String res) {
		this.objectId = objectId;
		this.title = title;
		this.objectClass = objectClass;
		this.res = res;
	}

	public String getObjectId() {
		return objectId;
	}

	public String getTitle() {
		return title;
	}

	/** The upnp:class, e.g. object.item.videoItem or object.container. */
	public String getObjectClass() {
		return objectClass;
	}

	/** The URL of the content; null for a container. */
	public String getRes() {
		return res;
	}
}
