/*
 * Stores long, String and boolean values under caller-given keys in one private preferences file.
 * Each getter takes a default for a missing key, and each setter commits before it returns.
 */
package com.drabenex.android.privatecloud.tool;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The private cloud's saved settings.
 */
public class SharePrefs {

	private static final String PREFS_NAME = "privatecloud";

	/**
	 * The file is looked up on every call rather than held in a field, so only a Context is
	 * needed. The platform hands back the same preferences for the same name, so setters and
	 * getters see each other's values.
	 */
	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static long get(Context context, String key, long def) {
		return getPrefs(context).getLong(key, def);
	}

	public static void set(Context context, String key, long value) {
		getPrefs(context).edit().putLong(key, value).commit();
	}

	public static String get(Context context, String key, String def) {
		return getPrefs(context).getString(key, def);
	}

	public static void set(Context context, String key, String value) {
		getPrefs(context).edit().putString(key, value).commit();
	}

	public static boolean get(Context context, String key, boolean def) {
		return getPrefs(context).getBoolean(key, def);
	}

	public static void set(Context context, String key, boolean value) {
		getPrefs(context).edit().putBoolean(key, value).commit();
	}
}
