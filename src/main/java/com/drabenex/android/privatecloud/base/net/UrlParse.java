package com.drabenex.android.privatecloud.base.net;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds a request URL: the base, path segments added with appendRegion, then the query values in
 * the order they were put. Values are written as given, not encoded again.
 */
public class UrlParse {
	private StringBuilder mPath;
	private Map<String, String> mValues = new LinkedHashMap<String, String>();

	public UrlParse(String url) {
		// String.valueOf turns a null url into the text "null" instead of failing.
		mPath = new StringBuilder(String.valueOf(url));
	}

	public UrlParse appendRegion(String region) {
		if (mPath.length() == 0 || mPath.charAt(mPath.length() - 1) != '/') {
			mPath.append('/');
		}
		mPath.append(region);
		return this;
	}

	public UrlParse putValue(String key, String value) {
		mValues.put(key, value);
		return this;
	}

	public String getValue(String key) {
		return mValues.get(key);
	}

	public String removeValue(String key) {
		return mValues.remove(key);
	}

	@Override
	public String toString() {
		StringBuilder url = new StringBuilder(mPath);
		Iterator<Map.Entry<String, String>> it = mValues.entrySet().iterator();
		// The first pair gets '?' and the rest get '&': {a=1, b=2} gives "?a=1&b=2".
		for (char sep = '?'; it.hasNext(); sep = '&') {
			Map.Entry<String, String> entry = it.next();
			url.append(sep).append(entry.getKey()).append('=').append(entry.getValue());
		}
		return url.toString();
	}
}
