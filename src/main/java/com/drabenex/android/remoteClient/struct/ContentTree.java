/*
 * Keeps a static, process-wide map from id to ContentNode that addNode fills and getNode reads.
 * The root container node is created and registered during class initialisation, so getNode("0")
 * finds it before any addNode call.
 */
package com.drabenex.android.remoteClient.struct;

import java.util.HashMap;
import java.util.Map;

import org.jupnp.support.model.DIDLObject;
import org.jupnp.support.model.WriteStatus;
import org.jupnp.support.model.container.Container;

/**
 * The phone's own media server content by id; the root, "0", holds the top containers.
 */
public class ContentTree {
	public static final String ROOT_ID = "0";
	private static final Map<String, ContentNode> nodes = new HashMap<String, ContentNode>();
	/**
	 * Declared after nodes because static fields initialise in textual order; placed earlier,
	 * createRootNode would put into a null map and class loading would fail.
	 */
	private static ContentNode rootNode = createRootNode();

	private static ContentNode createRootNode() {
		Container root = new Container();
		root.setClazz(new DIDLObject.Class("object.container"));
		root.setId(ROOT_ID);
		root.setParentID("-1");
		root.setTitle("Phone");
		root.setRestricted(true);
		root.setWriteStatus(WriteStatus.NOT_WRITABLE);
		root.setChildCount(0);
		ContentNode node = new ContentNode(ROOT_ID, root);
		nodes.put(ROOT_ID, node);
		return node;
	}

	public static ContentNode getRootNode() {
		return rootNode;
	}

	public static ContentNode getNode(String id) {
		return nodes.get(id);
	}

	public static void addNode(String id, ContentNode node) {
		nodes.put(id, node);
	}
}
