/*
 * Holds a user's login data and storage sizes; toString writes them to JSON, and the two get
 * methods read them back.
 */
package com.drabenex.android.privatecloud.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class UserLoginBean {
	public String Account = "";
	public String Pwd = "";
	public String SessionID = "";
	public String DirStander;
	public double AvailaleSize = 0;// 可用大小
	public long TotalSize = 0;// 总大小

	/**
	 * The bean as JSON, which get(String) reads back.
	 */
	@Override
	public String toString() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("Account", Account);
			obj.put("Pwd", Pwd);
			obj.put("SessionID", SessionID);
			// While DirStander is null, put leaves the key out, and get then reads it back as an
			// empty string.
			obj.put("DirStander", DirStander);
			obj.put("AvailaleSize", AvailaleSize);
			obj.put("TotalSize", TotalSize);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	/**
	 * A null obj gives a bean with the field defaults. Missing keys give empty strings and 0 for
	 * TotalSize, but NaN for AvailaleSize, since optDouble without a fallback returns NaN.
	 */
	public static UserLoginBean get(JSONObject obj) {
		UserLoginBean bean = new UserLoginBean();
		if (obj != null) {
			bean.Account = obj.optString("Account");
			bean.Pwd = obj.optString("Pwd");
			bean.SessionID = obj.optString("SessionID");
			bean.DirStander = obj.optString("DirStander");
			bean.AvailaleSize = obj.optDouble("AvailaleSize");
			bean.TotalSize = obj.optLong("TotalSize");
		}
		return bean;
	}

	public static UserLoginBean get(String info) {
		UserLoginBean bean = null;
		// Returns null when info is not valid JSON.
		try {
			JSONObject obj = new JSONObject(info);
			bean = get(obj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bean;
	}
}
