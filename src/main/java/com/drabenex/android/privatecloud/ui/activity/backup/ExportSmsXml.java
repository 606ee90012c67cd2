/*
 * Queries the SMS provider for each message's address, body, date, type and read flag, oldest
 * first. Each row becomes a JSON object with the keys SmsItem.getListFormJArray reads back, and
 * the array is returned as a string.
 */
package com.drabenex.android.privatecloud.ui.activity.backup;

import android.content.Context;
import android.database.Cursor;
import android.provider.Telephony;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads every SMS on the phone into the JSON array that is backed up (see SmsItem).
 */
public class ExportSmsXml {
	private Context mContext;

	public ExportSmsXml(Context context) {
		mContext = context;
	}

	public String createMsgJSONArray() throws Exception {
		JSONArray array = new JSONArray();
		// Sorted by DATE in ascending order. The column indexes 0 to 4 below follow this
		// projection's order, so the two must change together.
		Cursor cursor = mContext.getContentResolver().query(Telephony.Sms.CONTENT_URI,
				new String[] {Telephony.Sms.ADDRESS, Telephony.Sms.BODY, Telephony.Sms.DATE, Telephony.Sms.TYPE, Telephony.Sms.READ},
				null, null, Telephony.Sms.DATE);
		try {
			while (cursor.moveToNext()) {
				array.put(new JSONObject().put("Address", cursor.getString(0)).put("Body", cursor.getString(1))
						.put("Date", cursor.getLong(2)).put("Type", cursor.getInt(3)).put("Read", cursor.getInt(4)));
			}
		} finally {
			// Closed in finally, so the cursor is released even when building the JSON throws.
			cursor.close();
		}
		return array.toString();
	}
}
