/*
 * Stores one row per download in the SQLite table download_t and offers static helpers that
 * DownHelper calls as tasks start, change state or are cancelled. Every helper opens its own
 * DBHelper, runs a single statement or query and closes the database in finally. Errors are
 * printed and turned into a default return value (-1, 0 or null) rather than thrown. load_status
 * holds the numbers DownHelper writes: 1 on insert or resume, 3 on pause or failure and 2 after a
 * successful download.
 */
package com.drabenex.android.privatecloud.ui.activity.download.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drabenex.android.privatecloud.bean.FileBean;
import com.drabenex.android.privatecloud.data.SystemConst;
import com.drabenex.android.privatecloud.tool.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class DownTable {
	public static final String TABLE_NAME = "download_t";

	public static final String FILE_FILENAME = "fileName";

	public static final String FILE_CURRENT_SIZE = "current_size";
	public static final String FILE_TOTALSIZE = "total_size";
	public static final String FILE_URLPATH = "urlpath";
	public static final String FILE_PARENT_PATH = "parent_path";
	public static final String FILE_CREATE_TIME = "create_time";
	public static final String FILE_LOAD_STATUS = "load_status";

	public static void CreateTable(SQLiteDatabase db) {
		// fileName is the primary key, so two downloads with the same file name share one row; in
		// SQLite the char columns get text affinity and int64 gets integer affinity.
		String sql = "create table "+TABLE_NAME+"("+FILE_FILENAME+"  char PRIMARY KEY ,"+FILE_CURRENT_SIZE+" integer,"
				+FILE_TOTALSIZE+" integer,"+FILE_URLPATH+" char,"+FILE_PARENT_PATH+" char,"+FILE_CREATE_TIME+" int64,"+FILE_LOAD_STATUS+" integer)";
		
		db.execSQL(sql);
	}

	public static long insertUpInfo(Context context, FileBean bean) {
		long re = -1;
		DBHelper helper = new DBHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			re = insert(db,bean);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}

		return re;
	}

	private static long insert(SQLiteDatabase db, FileBean bean) {
		long re = -1;
		try {
			ContentValues values = new ContentValues();
			// current_size is not written here, so a new or replaced row leaves it null.
			values.put(FILE_FILENAME, bean.FileName);
			values.put(FILE_TOTALSIZE, bean.TotalSize);
			values.put(FILE_URLPATH, bean.UrlPath);
			// New rows always start at status 1.
			values.put(FILE_LOAD_STATUS, 1);
			values.put(FILE_PARENT_PATH, bean.ParentPath);
			values.put(FILE_CREATE_TIME, TimeUtil.getCurrentTime());
			
			// replace deletes any row with the same fileName and inserts this one, returning the
			// new row id, or -1 on failure.
			re = db.replace(TABLE_NAME, null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return re;
	}
	
	/**
	 * Rows without a URL are left out and the rest come oldest first by create_time.
	 */
	private static final String sel_all_Sql = "Select * from " + TABLE_NAME
			+" where "+FILE_URLPATH+" not null "+" order by "+FILE_CREATE_TIME;
	
	public static List<FileBean> getUpList(Context context) {
		Cursor c = null;
		SQLiteDatabase db = null;
		List<FileBean> beanList = new ArrayList<FileBean>();
		try {
			DBHelper helper = new DBHelper(context);
			db = helper.getWritableDatabase();
			c = db.rawQuery(sel_all_Sql, new String[] {});
			// moveToFirst is false on an empty result, which yields an empty list rather than
			// null.
			if (c != null && c.moveToFirst()) {
				do {
					FileBean bean = new FileBean();
					bean.FileName = c.getString(c.getColumnIndex(FILE_FILENAME));
					bean.TotalSize = c.getInt(c.getColumnIndex(FILE_TOTALSIZE));
					bean.LoadStatus = c.getInt(c.getColumnIndex(FILE_LOAD_STATUS));
					bean.ParentPath = c.getString(c.getColumnIndex(FILE_PARENT_PATH));
					bean.UrlPath = c.getString(c.getColumnIndex(FILE_URLPATH));
					beanList.add(bean);
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
			// null, not an empty list, signals a read failure, so callers must check for it.
			return null;
		} finally {
			if (c != null) {
				c.close();
			}
			if (db != null) {
				db.close();
			}
		}

		return beanList;
	}
	
	public static int deleUpRecoder(Context context, String path) {
		SQLiteDatabase db = null;
		int count = 0;
		try {
			DBHelper helper = new DBHelper(context);
			db = helper.getWritableDatabase();
			// Matches on the URL, not the fileName key; returns how many rows went, and 0 also on
			// error.
			count = db.delete(TABLE_NAME, FILE_URLPATH + " =?", new String[] { path });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return count;
	}
	
	public static int deleAllDoingJob() {
		SQLiteDatabase db = null;
		int count = 0;
		try {
			DBHelper helper = new DBHelper(SystemConst.appContext);
			db = helper.getWritableDatabase();
			// Removes every row except those with status 2, using the application context rather
			// than a caller's.
			count = db.delete(TABLE_NAME, FILE_LOAD_STATUS + " !=2", null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return count;
	}
	
	public static int setLoadStatus(Context context,String path,int loadStatus) {
		SQLiteDatabase db = null;
		int count = 0;
		try {
			DBHelper helper = new DBHelper(context);
			db = helper.getWritableDatabase();
			
			ContentValues values = new ContentValues();
			values.put(FILE_LOAD_STATUS,loadStatus);
			// Returns the number of rows updated: 0 when the URL has no row or the update failed.
			count = db.update(TABLE_NAME, values, FILE_URLPATH + " =?", new String[] {path});
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return count;
	}

}
