/*
 * Static helpers over the SQLite table upload_info, one row per upload, keyed by local file path,
 * holding name, sizes, parent path, create time and status. Each call opens a DBHelper, runs one
 * statement, closes the database and returns a row id or count, printing and swallowing errors.
 * Rows are inserted at status 1 and set to 2 when an upload succeeds; deleAllDoingJob clears every
 * row that is not 2.
 */
package com.drabenex.android.privatecloud.ui.activity.comup;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drabenex.android.privatecloud.bean.FileBean;
import com.drabenex.android.privatecloud.data.SystemConst;
import com.drabenex.android.privatecloud.tool.TimeUtil;
import com.drabenex.android.privatecloud.ui.activity.download.helper.DBHelper;

import java.util.ArrayList;
import java.util.List;

public class UpTable {
	public static final String TABLE_NAME="upload_info";
	public static final String FILE_FILENAME="fileName";
	public static final String FILE_CURRENT_SIZE="current_size";
	public static final String FILE_TOTALSIZE="total_size";
	public static final String FILE_PATH="path";
	public static final String FILE_PARENT_PATH="parent_path";
	public static final String FILE_LOAD_STATUS="load_status";
	public static final String FILE_CREATE_TIME="create_time";
	
	
	/**
	 * Lists rows that have a path, newest create time first.
	 */
	private static final String sel_all_Sql="Select * from "+TABLE_NAME+" where "+FILE_PATH+" not null "+" order by "+FILE_CREATE_TIME+" desc";
	public static void CreateTable(SQLiteDatabase db){
		// path is the primary key, so two files with the same name in different folders keep a row
		// each.
		String sql = "create table " + TABLE_NAME + "(" +FILE_FILENAME + "  char," +FILE_CURRENT_SIZE + " integer," 
				+ FILE_TOTALSIZE +" integer," +FILE_PATH+" char PRIMARY KEY,"
				+FILE_PARENT_PATH+" char,"+FILE_CREATE_TIME+" int64,"+FILE_LOAD_STATUS+" integer"+ ")";
		db.execSQL(sql);
	}
	/**
	 * Returns the new row id, or -1 if the write fails.
	 */
	public static long insertUpInfo(Context context, FileBean bean){
		long re_flag = -1;
		DBHelper helper=new DBHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			re_flag=insert(db, bean);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}
		return re_flag;
	}	
	private static long insert(SQLiteDatabase db,FileBean bean){
		long result=-1;
		try {
			ContentValues values=new ContentValues();
			values.put(FILE_FILENAME, bean.FileName);
			values.put(FILE_TOTALSIZE, bean.TotalSize);
			values.put(FILE_PATH, bean.FilePath);
			// New rows always start at status 1, whatever LoadStatus the bean carries.
			values.put(FILE_LOAD_STATUS, 1);
			values.put(FILE_PARENT_PATH,bean.ParentPath);
			values.put(FILE_CREATE_TIME, TimeUtil.getCurrentTime());
			
			// replace() deletes the row holding the same path and inserts this one, so a
			// re-upload restarts at status 1 with a new create time instead of failing on the key.
			result=db.replace(TABLE_NAME, null, values);
	} catch (Exception e) {
		e.printStackTrace();
	}
	return result;
	}
	/**
	 * The create time is read into FileModTime.
	 */
	public static List<FileBean> getUpList(Context context){
		SQLiteDatabase db=null;
		Cursor cursor = null;
		List<FileBean> beanList=new ArrayList<FileBean>();
		try {
			DBHelper helper=new DBHelper(context);
			db = helper.getWritableDatabase();
			cursor=db.rawQuery(sel_all_Sql, new String[]{});
			if(cursor!=null&&cursor.moveToFirst()){
				do{
					FileBean bean=new FileBean();
					bean.FileName=cursor.getString(cursor.getColumnIndex(FILE_FILENAME));
					bean.TotalSize=cursor.getInt(cursor.getColumnIndex(FILE_TOTALSIZE));
					bean.LoadStatus=cursor.getInt(cursor.getColumnIndex(FILE_LOAD_STATUS));
					bean.ParentPath=cursor.getString(cursor.getColumnIndex(FILE_PARENT_PATH));
					bean.FilePath=cursor.getString(cursor.getColumnIndex(FILE_PATH));
					bean.FileModTime=cursor.getInt(cursor.getColumnIndex(FILE_CREATE_TIME));
					beanList.add(bean);
				}while(cursor.moveToNext());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// A failure returns null, while a table with no rows returns an empty list, so callers
			// must tell the two apart.
			return null;
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null)
				db.close();
		}
		return beanList;
	}
	/**
	 * Returns the number of rows removed, which is at most 1 because path is the primary key.
	 */
	public static int deleUpRecoder(Context context,String path){
		int result=0;
		SQLiteDatabase db = null;
		try {
			DBHelper helper=new DBHelper(context);
			db = helper.getWritableDatabase();
			result=db.delete(TABLE_NAME, FILE_PATH+"=?",
					new String[]{path});
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}
		return result;
	}
	/**
	 * Uses SystemConst.appContext because its caller, CancelAllJob, has no context argument.
	 */
	public static int deleAllDoingJob(){
		int result=0;
		SQLiteDatabase db = null;
		try {
			DBHelper helper=new DBHelper(SystemConst.appContext);
			db = helper.getWritableDatabase();
			result=db.delete(TABLE_NAME, FILE_LOAD_STATUS+" !=2",
					null);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}
		return result;
	}
	/**
	 * UpFileHelper passes 2 after a successful upload, which keeps the row out of
	 * deleAllDoingJob's delete.
	 */
	public static int setLoadStatus(Context context,String path,int loadStatus){
		int result=0;
		SQLiteDatabase db=null;
		try {
			DBHelper helper=new DBHelper(context);
			db = helper.getWritableDatabase();
			ContentValues values=new ContentValues();
			values.put(FILE_LOAD_STATUS, loadStatus);
			// Matches on the path key; it returns 0 when no row has that path.
			result=db.update(TABLE_NAME, values, FILE_PATH+"=?", new String[]{path});
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}
		return result;
	}
}
