/*
 * Feeds raw reply bytes to JsonParser.updateAppList and records which GetAppListCallback method it
 * calls. A complete app entry gives success with the parsed list, a single zero byte gives
 * upToDate, and an entry that lacks fields gives failed.
 */
package com.drabenex.android.remoteClient.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.drabenex.android.remoteClient.callback.RcActionCallback;
import com.drabenex.android.remoteClient.struct.AppInfo;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonParserTest {

	private static class AppListResult implements RcActionCallback.GetAppListCallback {
		String outcome;
		ArrayList<AppInfo> list;

		public void get_applist_success(ArrayList<AppInfo> list) { outcome = "success"; this.list = list; }
		public void get_applist_failed() { outcome = "failed"; }
		public void get_applist_onUpToDate() { outcome = "upToDate"; }
	}

	@Test
	public void appListReplyIsParsedAndZeroByteMeansUpToDate() {
		AppListResult result = new AppListResult();
		JsonParser.updateAppList(result, ("{\"apps\":[{\"title\":\"Radio\",\"pkgname\":\"a.radio\","
				+ "\"actname\":\"a.radio.Main\",\"running\":true,\"flag\":false}]}").getBytes());
		assertEquals("success", result.outcome);
		assertEquals("a.radio.Main", result.list.get(0).actname);

		result = new AppListResult();
		// A reply of one zero byte means the app list is unchanged: upToDate is called and no list
		// is passed.
		JsonParser.updateAppList(result, new byte[] {0});
		assertEquals("upToDate", result.outcome);
		assertNull(result.list);

		// The same result object is reused; an entry holding only a title is rejected, so outcome
		// turns to failed.
		JsonParser.updateAppList(result, "{\"apps\":[{\"title\":\"Radio\"}]}".getBytes());
		assertEquals("failed", result.outcome);
	}
}
