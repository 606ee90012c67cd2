/*
 * Holds a picture's name and path: getBean fills both, and toString writes them as a two-key JSON
 * object.
 */
package com.drabenex.android.privatecloud.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class PicBean {
	public String picPath;
	public String picName;

	/**
	 * Values are stored exactly as given, nulls included.
	 */
	public static PicBean getBean(String picName, String picPath) {
		PicBean bean = new PicBean();
		bean.picName = picName;
		bean.picPath = picPath;
		return bean;
	}

	@Override
	public String toString() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("picName", picName);
			obj.put("picPath", picPath);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}
}
