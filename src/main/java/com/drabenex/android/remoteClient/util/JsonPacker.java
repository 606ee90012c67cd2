/*
 * Builds small JSON request bodies for channel edits and returns them as bytes in the platform
 * default charset.
 */
package com.drabenex.android.remoteClient.util;

import org.json.JSONException;
import org.json.JSONStringer;

public class JsonPacker {
	
	/**
	 * For example, (5, "name", "News") gives {"db_id":5,"type":"name","value":"News"}, and a null
	 * value is written as JSON null.
	 */
	public static byte[] modifyChanAttrJsonText(int db_id, String type, String value) {
		JSONStringer jsonText = new JSONStringer();
		
		try {
			jsonText.object();
			jsonText.key("db_id").value(db_id);
			jsonText.key("type").value(type);
			jsonText.key("value").value(value);
			jsonText.endObject();
		} catch (JSONException ex) {
			throw new RuntimeException(ex);
		}

		return jsonText.toString().getBytes();
	}
	
	public static byte[] modifyChanNumJsonText(int src_chan_order, int goal_chan_order, int serviceType, boolean down) {
		JSONStringer jsonText = new JSONStringer();
		try{
			jsonText.object();
			jsonText.key("src_chan_order").value(src_chan_order);
			jsonText.key("goal_chan_order").value(goal_chan_order);
			jsonText.key("serviceType").value(serviceType);
			jsonText.key("down").value(down);
			jsonText.endObject();
		} catch (JSONException e) {
			// Unlike modifyChanAttrJsonText, a JSONException here is not rethrown.
			e.printStackTrace();
		}
		return jsonText.toString().getBytes();
	}
}
