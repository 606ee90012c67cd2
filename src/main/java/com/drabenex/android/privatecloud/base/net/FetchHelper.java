/*
 * Wraps a JSON response body and reads its Code and ErrorDesc fields; construction throws
 * JSONException on malformed text, and each getter throws if its field is missing.
 */
package com.drabenex.android.privatecloud.base.net;

import org.json.JSONException;
import org.json.JSONObject;

public class FetchHelper {
	private JSONObject mData;

	public FetchHelper(String data) throws JSONException {
		mData = new JSONObject(data);
	}

	public int getErrorCode() throws JSONException {
		return mData.getInt("Code");
	}

	public String getErrorDes() throws JSONException {
		return mData.getString("ErrorDesc");
	}
}
