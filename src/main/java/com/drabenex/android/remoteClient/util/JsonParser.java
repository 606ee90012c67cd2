/*
 * Turns JSON payloads that arrive as raw bytes into app, channel, programme-guide, group and
 * satellite data, and hands each result to a typed callback instead of returning it. Most public
 * methods first check for a payload made of a single zero byte, then parse the JSON, then call at
 * most one success, finished or failure method on the callback. Channel objects from
 * updateChanList, getCurPlayInfo and getChanGroupMember all go through chanInfoParser, so a change
 * to the channel fields reaches all three.
 */
package com.drabenex.android.remoteClient.util;

import android.util.Log;

import com.drabenex.android.remoteClient.callback.RcActionCallback;
import com.drabenex.android.remoteClient.struct.AppInfo;
import com.drabenex.android.remoteClient.struct.ChanInfo;
import com.drabenex.android.remoteClient.struct.EPGInfo;
import com.drabenex.android.remoteClient.struct.FavInfo;
import com.drabenex.android.remoteClient.struct.SatInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {
	private static final String TAG = "JsonParser";

	/**
	 * Reads the "apps" array into AppInfo records, and a single zero byte goes to
	 * get_applist_onUpToDate. This is the only method here that catches Exception rather than just
	 * JSONException, so a non-object array element also ends in get_applist_failed.
	 */
	public static void updateAppList(
			RcActionCallback.GetAppListCallback callback, byte[] jsonByte) {
		// No charset is passed, so the bytes are decoded with the platform default charset.
		String json = new String(jsonByte);

		try {
			// Only a one-character string whose character is code 0 skips parsing; for example,
			// the payload {0x00} takes the else branch, while an empty payload goes on to the JSON
			// parser and fails there.
			if (json.length() != 1 || json.charAt(0) != 0x00) {
				JSONObject jsonObject = new JSONObject(json);
				JSONArray jsonObjs = jsonObject.getJSONArray("apps");
				ArrayList<AppInfo> appList = new ArrayList<AppInfo>();
				for (int i = 0; i < jsonObjs.length(); i++) {
					AppInfo appInfo = new AppInfo();
					// A non-object element makes this cast throw ClassCastException, which the
					// broad catch below turns into get_applist_failed.
					JSONObject jsonObject1 = (JSONObject) jsonObjs.opt(i);
					appInfo.title = jsonObject1.getString("title");
					appInfo.pkgname = jsonObject1.getString("pkgname");
					appInfo.actname = jsonObject1.getString("actname");
					appInfo.running = jsonObject1.getBoolean("running");
					appInfo.flag = jsonObject1.getBoolean("flag");
					appList.add(appInfo);
				}
				callback.get_applist_success(appList);
			} else {
				callback.get_applist_onUpToDate();
			}
		} catch (Exception e) {
			callback.get_applist_failed();
		}
	}

	/**
	 * The "channel" value is read with getString and then parsed again as an array, so it can
	 * arrive either as a nested JSON array or as a string that holds the array text.
	 */
	public static void updateChanList(
			RcActionCallback.GetChanListCallback callback, byte[] jsonByte) {
		ArrayList<ChanInfo> chanlist = new ArrayList<ChanInfo>();
		ChanInfo chaninfo;
		String json = "";
		String sub_json = "";
		JSONArray jArray;
		JSONObject jsonObj;

		json = new String(jsonByte);

		try {
			if (json.length() != 1 || json.charAt(0) != 0x00) {
				jsonObj = new JSONObject(json);
				sub_json = jsonObj.getString("channel");

				jArray = new JSONArray(sub_json);
				for (int i = 0; i < jArray.length(); i++) {
					jsonObj = jArray.getJSONObject(i);
					// chanInfoParser never throws, so a malformed element adds a partly filled
					// ChanInfo instead of failing the whole list.
					chaninfo = chanInfoParser(jsonObj);
					chanlist.add(chaninfo);
				}
				callback.get_chanlist_success(chanlist);
				// The callback receives this very list, and it is emptied as soon as the callback
				// returns, so a receiver that keeps the entries must copy them during the call.
				chanlist.clear();
			} else {
				callback.get_chanlist_updatefinish();
			}

		} catch (JSONException e) {
			// Only JSONException is caught, so a runtime exception thrown while parsing or inside
			// the callback propagates to the caller.
			callback.get_chanlist_failed();
		}
	}

	/**
	 * Builds one EPGInfo per element of "epgArr"; unlike channel parsing, a missing or mistyped
	 * key in any element aborts the whole list with get_epglist_failed.
	 */
	public static void updateEPGList(
			RcActionCallback.GetEPGListCallback callback, byte[] jsonByte) {
		String json = new String(jsonByte);
		JSONArray jArray;
		JSONObject jsonObj;

		try {
			if (json.length() != 1 || json.charAt(0) != 0x00) {
				jsonObj = new JSONObject(json);
				jArray = jsonObj.getJSONArray("epgArr");
				ArrayList<EPGInfo> epgList = new ArrayList<EPGInfo>();

				for (int i = 0; i < jArray.length(); i++) {
					jsonObj = jArray.getJSONObject(i);
					EPGInfo epgInfo = new EPGInfo();
					epgInfo.db_id = jsonObj.getInt("db_id");
					epgInfo.db_srv_id = jsonObj.getInt("db_srv_id");
					epgInfo.name = jsonObj.getString("name");
					epgInfo.start = jsonObj.getLong("start");
					epgInfo.end = jsonObj.getLong("end");
					epgInfo.sub_flag = jsonObj.getInt("sub_flag");
					epgInfo.descr = jsonObj.getString("descr");
					epgInfo.ext_descr = jsonObj.getString("ext_descr");

					epgList.add(epgInfo);
				}
				// The list is built fresh on each call and not cleared afterwards, so the callback
				// may keep it.
				Log.d(TAG, "JsonParser.epgList.size: " + epgList.size());
				callback.get_epglist_success(epgList);
			} else {
				callback.get_epglist_updatefinish();
			}

		} catch (JSONException e) {
			callback.get_epglist_failed();
		}
	}

	/**
	 * Here a single zero byte counts as a failure, not as an up-to-date signal, and the payload is
	 * one channel object rather than an array.
	 */
	public static void getCurPlayInfo(
			RcActionCallback.GetCurPlayInfoCallback callback, byte[] jsonByte) {
		ChanInfo chaninfo;
		String json = new String(jsonByte);
		JSONObject jsonObj;
		
		try {
			if (json.length() == 1 && json.charAt(0) == 0x00) {
				callback.get_cur_playinfo_failed();
			} else {
				jsonObj = new JSONObject(json);
				chaninfo = chanInfoParser(jsonObj);
				callback.get_cur_playinfo_success(chaninfo);
			}
		} catch (JSONException e) {
			callback.get_cur_playinfo_failed();
			e.printStackTrace();
			Log.e(TAG, "getCurPlayInfo exception");
		}
	}

	/**
	 * The four integers are passed in the order min, max, current, service type; if any key is
	 * missing, failure is reported and the zero initial values are never delivered.
	 */
	public static void getChanNumDetail(
			RcActionCallback.GetChanNumCallback callback, byte[] jsonByte) {
		String json = new String(jsonByte);
		JSONObject jsonObj;
		int minchannum=0, maxchannum=0, curchannum=0, serviceType=0;

		try {
			if (json.length() == 1 && json.charAt(0) == 0x00) {
				callback.get_channum_failed();
			} else {
				jsonObj = new JSONObject(json);
				minchannum = jsonObj.getInt("min_chan_num");
				maxchannum = jsonObj.getInt("max_chan_num");
				curchannum = jsonObj.getInt("cur_chan_num");
				serviceType = jsonObj.getInt("cur_service_type");
				callback.get_channum_success(minchannum, maxchannum,curchannum,serviceType);
			}

		} catch (JSONException ee) {
			callback.get_channum_failed();

		}
	}

	/**
	 * A single zero byte falls through with no callback made at all, and otherwise the "groupinfo"
	 * value is parsed the same two-step way as "channel" in updateChanList.
	 */
	public static void getGroupInfo(
		RcActionCallback.GetGroupInfoCallback callback,
		byte[] jsonByte) {
     String ret = "";
     JSONObject jsonObj;
     JSONArray jArray;
     ArrayList<FavInfo> grouplist = new ArrayList<FavInfo>();

     ret = new String(jsonByte);

     try {
     	if (ret.length() != 1 || ret.charAt(0) != 0x00) {
     		jsonObj = new JSONObject(ret);
     		ret = jsonObj.getString("groupinfo");

     		jArray = new JSONArray(ret);
     		for (int i = 0; i < jArray.length(); i++) {
     			jsonObj = jArray.getJSONObject(i);

     			FavInfo g_info = new FavInfo();
     			g_info.db_id = jsonObj.getInt("db_id");
     			g_info.name = jsonObj.getString("name");
     			g_info.tag = jsonObj.getBoolean("tag");
     			Log.d(TAG, "JsonParser.getGroupInfo.name : " + g_info.name);
     			grouplist.add(g_info);
     		}

     		callback.get_grouplist_success(grouplist);
     		// The list is emptied right after the callback returns, so the receiver must copy any
     		// entries it keeps.
     		grouplist.clear();
     	}

     } catch (JSONException e) {
     	callback.get_grouplist_failed();
     }
  }

	/**
	 * Parses "groupmember" into ChanInfo records through chanInfoParser; it empties the list after
	 * the callback and makes no call on a single zero byte, just as getGroupInfo does.
	 */
	public static void getChanGroupMember(
		RcActionCallback.GetChanGroupMemberCallback callback,
		byte[] jsonByte) {
     String ret = "";
     JSONObject jsonObj;
     JSONArray jArray;

     ArrayList<ChanInfo> chanlist = new ArrayList<ChanInfo>();

     ret = new String(jsonByte);
     
     try {
     	if (ret.length() != 1 || ret.charAt(0) != 0x00) {
     		jsonObj = new JSONObject(ret);
     		ret = jsonObj.getString("groupmember");

     		jArray = new JSONArray(ret);
     		for (int i = 0; i < jArray.length(); i++) {
     			jsonObj = jArray.getJSONObject(i);

     			ChanInfo g_member = chanInfoParser(jsonObj);
     			chanlist.add(g_member);
     		}

     		callback.get_chan_group_member_success(chanlist);
     		chanlist.clear();

     	}
     } catch (JSONException e) {
     	Log.d(TAG, "JsonParser.getChanGroupMember.JSONException");
     	callback.get_chan_group_member_failed();
     }
  }
	
	/**
	 * There is no single-zero-byte check here, so such a payload reaches the JSON parser, is
	 * rejected, and get_satlist_failed is reported.
	 */
	public static void getSatList(
			RcActionCallback.GetSatListCallback callback,
			byte[] jsonByte) {
	     String ret = "";
	     JSONObject jsonObj;
	     JSONArray jArray;
	     ArrayList<SatInfo> satlist = new ArrayList<SatInfo>();

	     ret = new String(jsonByte);
	     
	     try {
    		jsonObj = new JSONObject(ret);
    		ret = jsonObj.getString("satellite");

    		jArray = new JSONArray(ret);
    		for (int i = 0; i < jArray.length(); i++) {
    			jsonObj = jArray.getJSONObject(i);

    			SatInfo satItem = new SatInfo();
    			satItem.db_id = jsonObj.getInt("db_id");
    			satItem.sat_name = jsonObj.getString("sat_name");
				Log.d(TAG, "JsonParser.satItem.db_id : " + satItem.db_id);
    			satlist.add(satItem);
    		}

    		callback.get_satlist_success(satlist);
    		// The callback's list is emptied here, so the receiver must copy it during the call.
    		satlist.clear();

	     } catch (JSONException e) {
	    	 callback.get_satlist_failed();
	     }
	}

	/**
	 * Fills the fields in this fixed order and stops at the first missing or mistyped key. The
	 * JSONException is printed and swallowed, so for example a record without "volume" has db_id
	 * through free_ca_mode set, while volume and every later field keep whatever a new ChanInfo
	 * holds. Callers never see a failure from this method.
	 */
	private static ChanInfo chanInfoParser(JSONObject jsonObj) {
		ChanInfo chanInfo = new ChanInfo();

		try {
			chanInfo.db_id = jsonObj.getInt("db_id");
			chanInfo.src = jsonObj.getInt("src");
			chanInfo.db_net_id = jsonObj.getInt("db_net_id");
			chanInfo.db_ts_id = jsonObj.getInt("db_ts_id");
			chanInfo.name = jsonObj.getString("name");
			chanInfo.service_id = jsonObj.getInt("service_id");
			chanInfo.service_type = jsonObj.getInt("service_type");
			chanInfo.eit_schedule_flag = jsonObj.getInt("eit_schedule_flag");
			chanInfo.eit_pf_flag = jsonObj.getInt("eit_pf_flag");
			chanInfo.running_status = jsonObj.getInt("running_status");
			chanInfo.free_ca_mode = jsonObj.getInt("free_ca_mode");
			chanInfo.volume = jsonObj.getInt("volume");
			chanInfo.aud_track = jsonObj.getInt("aud_track");
			chanInfo.vid_pid = jsonObj.getInt("vid_pid");
			chanInfo.vid_fmt = jsonObj.getInt("vid_fmt");
			chanInfo.scrambled_flag = jsonObj.getInt("scrambled_flag");
			
			chanInfo.current_aud = jsonObj.getInt("current_aud");
			// Audio PIDs, formats and languages are stored as single strings and are not split
			// here.
			chanInfo.aud_pids = jsonObj.getString("aud_pids");
			chanInfo.aud_fmts = jsonObj.getString("aud_fmts");
			chanInfo.aud_langs = jsonObj.getString("aud_langs");
			
			chanInfo.db_sub_id = jsonObj.getInt("db_sub_id");
			chanInfo.chan_num = jsonObj.getInt("chan_num");
			chanInfo.skip = jsonObj.getInt("skip");
			chanInfo.lock = jsonObj.getInt("lock");
			chanInfo.favor = jsonObj.getInt("favor");
			chanInfo.lcn = jsonObj.getInt("lcn");
			chanInfo.sd_lcn = jsonObj.getInt("sd_lcn");
			chanInfo.hd = jsonObj.getInt("hd");
			chanInfo.default_chan_num = jsonObj.getInt("default_chan_num");
			chanInfo.chan_order = jsonObj.getInt("chan_order");
			chanInfo.db_sat_para_id = jsonObj.getInt("db_sat_para_id");

			chanInfo.major_chan_num = jsonObj.getInt("major_chan_num");
			chanInfo.minor_chan_num = jsonObj.getInt("minor_chan_num");
			chanInfo.access_controlled = jsonObj.getInt("access_controlled");
			chanInfo.hidden = jsonObj.getInt("hidden");
			chanInfo.hide_guide = jsonObj.getInt("hide_guide");
			chanInfo.source_id = jsonObj.getInt("source_id");
			
			chanInfo.pmt_pid = jsonObj.getInt("pmt_pid");
			chanInfo.pcr_pid = jsonObj.getInt("pcr_pid");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		return chanInfo;
	}

}
