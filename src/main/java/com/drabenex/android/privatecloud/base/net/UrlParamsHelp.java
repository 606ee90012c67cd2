/*
 * Turns a string map into JSON object text, optionally URL-encoded, for use as a request
 * parameter.
 */
package com.drabenex.android.privatecloud.base.net;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UrlParamsHelp {

	public static String getParamsJSONString(Map<String, String> params) {

		try {
			JSONObject object = new JSONObject();
			Iterator<String> keys = params.keySet().iterator();
			while (keys.hasNext()) {
				String k = keys.next();
				// JSONObject.put with a null value removes the key, so null-valued entries are
				// left out; {page=2} yields {"page":"2"} because values stay strings.
				object.put(k, params.get(k));
			}
			return object.toString();

		} catch (JSONException e) {

			e.printStackTrace();

		}
		// Reached only after a JSONException, whose stack trace is printed; the caller gets null.
		return null;
	}

	public static String getParamsEncoderJSONString(Map<String, String> params) {

		try {
			JSONObject object = new JSONObject();
			Iterator<String> keys = params.keySet().iterator();
			while (keys.hasNext()) {
				String k = keys.next();
				object.put(k, params.get(k));
			}
			String  objectStr =  object.toString(); 
			// The single-argument URLEncoder.encode uses the platform default charset; {"k":"v"}
			// becomes %7B%22k%22%3A%22v%22%7D.
			return URLEncoder.encode(objectStr);

		} catch (JSONException e) {

			e.printStackTrace();

		}
		return null;
	}
}
