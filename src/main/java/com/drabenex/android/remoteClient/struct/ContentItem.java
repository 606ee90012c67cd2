package com.drabenex.android.remoteClient.struct;

import org.jupnp.model.meta.Service;
import org.jupnp.support.model.DIDLObject;
import org.jupnp.support.model.container.Container;
import org.jupnp.support.model.item.Item;

/**
 * One container or item of a media server's browse result, shown by its title.
 */
public class ContentItem {

	private DIDLObject content;
	private Service service;

	/**
	 * Containers and items share one field, as both are DIDLObjects.
	 */
	public ContentItem(Container container, Service service) {
		this.content = container;
		this.service = service;
	}

	public ContentItem(Item item, Service service) {
		this.content = item;
		this.service = service;
	}

	@Override
	public String toString() {
		// The row text, since an ArrayAdapter shows an item's toString().
		return content.getTitle();
	}
}
