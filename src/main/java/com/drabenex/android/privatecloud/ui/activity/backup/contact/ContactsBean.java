/*
 * Keeps a contact's name and number and builds a list of them from a JSON array. Only Name and Tel
 * are read.
 */
package com.drabenex.android.privatecloud.ui.activity.backup.contact;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One backed-up contact, as posted: {"Tel", "Name", "ContactID"}.
 */
public class ContactsBean {
	private String name;
	private String number;

	public String getName() {
		return name;
	}

	public String getNumber() {
		return number;
	}

	public static List<ContactsBean> getListFormJArray(JSONArray array) throws Exception {
		List<ContactsBean> list = new ArrayList<ContactsBean>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			ContactsBean bean = new ContactsBean();
			// optString returns an empty string for a missing key, so entries with missing fields
			// still load, unlike SmsItem's strict getters.
			bean.name = obj.optString("Name");
			bean.number = obj.optString("Tel");
			list.add(bean);
		}
		return list;
	}
}
