/*
 * Inserts each backed-up message into the SMS provider unless one with the same address and date
 * is already there. Importing the same backup twice therefore adds nothing the second time.
 */
package com.drabenex.android.privatecloud.ui.activity.backup;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.Telephony;

import java.util.List;

/**
 * Writes backed-up messages into the phone's SMS store, skipping those already there.
 */
public class ImportSms {

	public static void InsertSMS(Context context, List<SmsItem> list) throws Exception {
		ContentResolver resolver = context.getContentResolver();
		for (SmsItem item : list) {
			// The address together with the exact date serves as the duplicate key. Both values
			// are passed as selection arguments.
			Cursor cursor = resolver.query(Telephony.Sms.CONTENT_URI, new String[] {Telephony.Sms.DATE},
					Telephony.Sms.ADDRESS + " = ? and " + Telephony.Sms.DATE + " = ?",
					new String[] {item.address, String.valueOf(item.date)}, null);
			// A null cursor counts as no match, so the message is inserted.
			boolean exists = cursor != null && cursor.getCount() > 0;
			if (cursor != null) {
				cursor.close();
			}
			if (exists) {
				continue;
			}
			ContentValues values = new ContentValues();
			values.put(Telephony.Sms.ADDRESS, item.address);
			values.put(Telephony.Sms.BODY, item.body);
			values.put(Telephony.Sms.DATE, item.date);
			values.put(Telephony.Sms.TYPE, item.type);
			values.put(Telephony.Sms.READ, item.read);
			// Only these five columns are restored, and the provider fills in any others.
			resolver.insert(Telephony.Sms.CONTENT_URI, values);
		}
	}
}
