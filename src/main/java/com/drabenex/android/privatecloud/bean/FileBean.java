/*
 * Describes one server-side file or folder, built from a reply object by get and written back out
 * by toObj. get also splits FileName into a suffix and a base name through getExtendsName. toObj
 * writes only ID, Type, FileName, FilePath, ParentPath and FileSize. A bean sent through toString
 * and getString therefore comes back with FileModTime, UrlPath and LoadStatus at their defaults.
 */
package com.drabenex.android.privatecloud.bean;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileBean {
	public int ID;
	public int Type;
	public String FileName;
	public String FilePath;
	public String ParentPath;
	public long TotalSize;
	public long FileModTime;
	public String UrlPath;
	public int LoadStatus;

	public String ExtendsName;// 后缀
	public String subName;// 去后缀后的名字

	public static FileBean getString(String info) {
		FileBean bean = null;
		// Returns null when info is not valid JSON.
		try {
			JSONObject jobj = new JSONObject(info);
			bean = FileBean.get(jobj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bean;
	}

	public static FileBean get(JSONObject obj) {
		FileBean bean = new FileBean();
		// The opt getters give 0 or an empty string for missing keys, and the reply's FileSize key
		// lands in TotalSize.
		bean.ID = obj.optInt("ID");
		bean.Type = obj.optInt("Type");
		bean.FileName = obj.optString("FileName");
		bean.FilePath = obj.optString("FilePath");
		bean.ParentPath = obj.optString("ParentPath");
		bean.TotalSize = obj.optLong("FileSize");
		bean.FileModTime = obj.optLong("FileModTime");
		getExtendsName(bean);
		return bean;
	}

	public String toString() {
		return toObj().toString();
	}

	public static void getExtendsName(FileBean bean) {
		String str = bean.FileName;
		// An empty or null FileName leaves ExtendsName and subName null.
		if (str != null && str.length() > 0) {
			// "photo.jpg" gives ".jpg" and "photo". "notes." has its dot last, so it gives "" and
			// "notes.". ".bashrc" has f of 0, giving ".bashrc" and an empty subName.
			int f = str.lastIndexOf('.');
			if (f > -1 && f < str.length() - 1) {
				bean.ExtendsName = str.substring(f);
				bean.subName = str.substring(0, f);
			} else {
				// 文件夹以及带.或者最后一位是.的文件名.均不带后缀
				bean.ExtendsName = "";
				bean.subName = str;
			}
		}
	}

	public JSONObject toObj() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("ID", ID);
			obj.put("Type", Type);
			obj.put("FileName", FileName);
			obj.put("FilePath", FilePath);
			obj.put("ParentPath", ParentPath);
			obj.put("FileSize", TotalSize);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	public static JSONArray listToArray(List<FileBean> list) {
		int len = list.size();
		JSONArray array = new JSONArray();
		for (int i = 0; i < len; i++) {
			FileBean bean = list.get(i);
			JSONObject temp = bean.toObj();
			array.put(temp);
		}
		return array;
	}

}
