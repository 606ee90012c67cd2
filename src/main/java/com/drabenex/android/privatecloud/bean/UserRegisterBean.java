/*
 * Holds an account and password, read from JSON by the two get methods.
 */
package com.drabenex.android.privatecloud.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class UserRegisterBean {
	public String Account = "";
	public String Pwd = "";

	/**
	 * The built JSON is not returned.
	 */
	@Override
	public String toString() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("Account", Account);
			obj.put("Pwd", Pwd);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return super.toString();
	}

	public static UserRegisterBean get(JSONObject obj) {
		UserRegisterBean bean = new UserRegisterBean();
		if (obj != null) {
			bean.Account = obj.optString("Account");
			bean.Pwd = obj.optString("Pwd");
		}
		return bean;
	}

	/**
	 * Invalid JSON leaves obj null, so the result is a bean with empty Account and Pwd rather than
	 * null, unlike UserLoginBean.get(String).
	 */
	public static UserRegisterBean get(String info) {
		JSONObject obj = null;
		try {
			obj = new JSONObject(info);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return get(obj);
	}
}
