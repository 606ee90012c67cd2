package com.drabenex.android.privatecloud.ui.activity.backup;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/** The phone's contacts and SMS stores for tests: SQLite tables behind the providers' URIs. */
public class PhoneProviders {

	public static class Contacts extends ContentProvider {
		/**
		 * The field is protected so that subclasses, and tests in this package, can create and
		 * reach the database directly.
		 */
		protected SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			db.execSQL("create table raw_contacts (_id integer primary key autoincrement, account_type, account_name)");
			db.execSQL("create table data (_id integer primary key autoincrement, raw_contact_id, mimetype, data1, data2, data3)");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// Path /contacts gives one row per raw contact, with the name data row's data1 as
			// display_name. Any other path gives phone data rows as contact_id and data1.
			String view = uri.getPath().equals("/contacts")
					? "select r._id as _id, (select data1 from data d where d.raw_contact_id = r._id and d.mimetype = 'vnd.android.cursor.item/name') as display_name from raw_contacts r"
					: "select raw_contact_id as contact_id, data1 from data where mimetype = 'vnd.android.cursor.item/phone_v2'";
			// Any selection is applied as a WHERE clause over the chosen view, with args bound.
			// The projection and sortOrder parameters are not applied.
			return db.rawQuery("select * from (" + view + ")" + (selection == null ? "" : " where " + selection), args);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Only the exact path /raw_contacts goes to raw_contacts; every other URI inserts into
			// data. The new row id is appended to the returned URI.
			return ContentUris.withAppendedId(uri, db.insert(uri.getPath().equals("/raw_contacts") ? "raw_contacts" : "data", null, values));
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			// Both tables are emptied whatever the URI or selection. The result is the sum of the
			// rows removed, for example 2 raw contacts plus 4 data rows gives 6.
			return db.delete("raw_contacts", null, null) + db.delete("data", null, null);
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * All SMS URIs map to the one sms table. Unlike Contacts, query, insert and delete here pass
	 * the selection, args and sort order through.
	 */
	public static class Sms extends Contacts {
		@Override
		public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			db.execSQL("create table sms (_id integer primary key autoincrement, address, body, date, type, read)");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			return db.query("sms", projection, selection, args, null, null, sortOrder);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return ContentUris.withAppendedId(uri, db.insert("sms", null, values));
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return db.delete("sms", selection, args);
		}
	}
}
