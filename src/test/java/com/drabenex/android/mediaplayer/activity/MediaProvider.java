package com.drabenex.android.mediaplayer.activity;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.drabenex.android.privatecloud.ui.activity.backup.PhoneProviders;

/** The phone's MediaStore for tests: a SQLite table each for video, audio and images. */
public class MediaProvider extends PhoneProviders.Contacts {

	@Override
	public boolean onCreate() {
		// A null path gives an in-memory database, so each provider setup starts with empty
		// tables.
		db = SQLiteDatabase.create(null);
		for (String kind : new String[] {"video", "audio", "images"}) {
			// The columns are left untyped, so SQLite stores whatever type each ContentValues
			// entry carries.
			db.execSQL("create table " + kind + " (_id integer primary key autoincrement, title, _data, artist, album, "
					+ "mime_type, _size, duration, resolution, bucket_display_name)");
		}
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		return db.query(uri.getPathSegments().get(1), projection, selection, args, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, db.insert(uri.getPathSegments().get(1), null, values));
	}
}
