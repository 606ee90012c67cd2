/*
 * Collects request parameters as strings in insertion order and, in toString, stores their JSON
 * form under the ReqMsg key of the URL and returns the resulting address.
 */
package com.drabenex.android.privatecloud.base.net;

import java.util.LinkedHashMap;
import java.util.Map;

public class FetcherParams {
	private UrlParse mUrl;
	protected Map<String, String> mParam = new LinkedHashMap<String, String>();

	public FetcherParams(String url) {
		mUrl = new UrlParse(url);
	}

	public FetcherParams(UrlParse url) {
		mUrl = url;
	}

	protected String getParams(Map<String, String> params) {
		return UrlParamsHelp.getParamsJSONString(params);
	}

	public void put(String key, Object value) {
		// String.valueOf turns every value into text, so put("page", 2) stores "2" and a null
		// value stores the text "null"; a repeated key keeps its first position but takes the new
		// value.
		mParam.put(key, String.valueOf(value));
	}

	public void putMap(Map<String, String> params) {
		mParam.putAll(params);
	}

	public void removeKey(String key) {
		mParam.remove(key);
	}

	public Map<String, String> GetParams() {
		// Returns the live map, so changes made through it affect later toString calls.
		return mParam;
	}

	@Override
	public String toString() {
		// The JSON is not URL-encoded here; for example page=2 gives a ReqMsg value of
		// {"page":"2"}.
		return mUrl.putValue("ReqMsg", getParams(mParam)).toString();
	}

}
