package com.drabenex.android.remoteClient.struct;

import org.jupnp.support.model.container.Container;
import org.jupnp.support.model.item.Item;

/**
 * A node of the phone's own media server: a container, or an item with the file it serves.
 */
public class ContentNode {
	private final String id;
	private Container container;
	private Item item;
	private String fullPath;

	public ContentNode(String id, Container container) {
		this.id = id;
		this.container = container;
	}

	public ContentNode(String id, Item item, String fullPath) {
		this.id = id;
		this.item = item;
		this.fullPath = fullPath;
	}

	public String getId() {
		return id;
	}

	public Container getContainer() {
		return container;
	}

	public Item getItem() {
		return item;
	}

	public String getFullPath() {
		return fullPath;
	}

	/**
	 * True exactly for nodes built with the item constructor; container nodes have a null item and
	 * full path.
	 */
	public boolean isItem() {
		return item != null;
	}
}
