/*
 * Every accessor opens the same private preferences file by name and reads or writes a single key.
 * Each setter uses commit, which writes synchronously, so the value is stored by the time the
 * setter returns.
 */
package com.drabenex.smartrc.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The remote control's saved settings: the box connected last, the first-run flag and the
 * channels playing on the box and on the phone.
 */
public class SharedPreferencesUtil {

	private static final String PREFS_NAME = "smartrc_config";
	private static final String CUR_CONNECTED_DEVICE = "config_cur_connected_device";
	private static final String FIRST_CONNECT = "config_first_connect";
	private static final String BOX_CUR_PLAY_SERVICE_DB_ID = "config_box_cur_play_service_db_id";

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static String getCurConnectedDevice(Context context) {
		return getPrefs(context).getString(CUR_CONNECTED_DEVICE, null);
	}

	public static void setCurConnectedDevice(Context context, String friendlyName) {
		getPrefs(context).edit().putString(CUR_CONNECTED_DEVICE, friendlyName).commit();
	}

	public static boolean getFirstConnectFlag(Context context) {
		// Defaults to true, so a fresh install counts as a first connection until a false value is
		// saved.
		return getPrefs(context).getBoolean(FIRST_CONNECT, true);
	}

	public static void setFirstConnectFlag(Context context, boolean first) {
		getPrefs(context).edit().putBoolean(FIRST_CONNECT, first).commit();
	}

	public static int getBoxCurPlayServiceDbId(Context context) {
		// -1 stands for no id saved yet.
		return getInt(context, BOX_CUR_PLAY_SERVICE_DB_ID, -1);
	}

	public static void setBoxCurPlayServiceDbId(Context context, int dbId) {
		saveInt(context, BOX_CUR_PLAY_SERVICE_DB_ID, dbId);
	}

	/**
	 * Public, so callers can keep other int settings in this same file; their keys share one
	 * namespace with the keys above.
	 */
	public static int getInt(Context context, String key, int def) {
		return getPrefs(context).getInt(key, def);
	}

	public static void saveInt(Context context, String key, int value) {
		getPrefs(context).edit().putInt(key, value).commit();
	}
}
