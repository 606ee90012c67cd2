/*
 * Opens privatecloud.db and, when the database is first created, builds the upload and download
 * tables through UpTable and DownTable.
 */
package com.drabenex.android.privatecloud.ui.activity.download.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.drabenex.android.privatecloud.ui.activity.comup.UpTable;

/**
 * The transfer lists' database: the upload_info and download_t tables.
 */
public class DBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "privatecloud.db";
	/**
	 * onUpgrade does nothing, so raising this number leaves the existing tables unchanged.
	 */
	private static final int DB_VERSION = 1;

	public DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		UpTable.CreateTable(db);
		DownTable.CreateTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
