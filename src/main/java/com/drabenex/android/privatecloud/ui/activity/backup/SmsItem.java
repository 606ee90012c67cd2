/*
 * Holds one message's fields and rebuilds the list from the array ExportSmsXml writes, keeping the
 * array's order.
 */
package com.drabenex.android.privatecloud.ui.activity.backup;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One backed-up SMS, as ExportSmsXml writes it: {"Address", "Body", "Date", "Type", "Read"}.
 */
public class SmsItem {
	public String address;
	public String body;
	public long date;
	public int type;
	public int read;

	public static List<SmsItem> getListFormJArray(JSONArray array) throws Exception {
		List<SmsItem> list = new ArrayList<SmsItem>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			SmsItem item = new SmsItem();
			// getString, getLong and getInt throw when a key is missing or can't be converted, so
			// one bad entry fails the whole list.
			item.address = obj.getString("Address");
			item.body = obj.getString("Body");
			item.date = obj.getLong("Date");
			item.type = obj.getInt("Type");
			item.read = obj.getInt("Read");
			list.add(item);
		}
		return list;
	}
}
