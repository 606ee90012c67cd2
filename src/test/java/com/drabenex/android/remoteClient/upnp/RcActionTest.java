/*
 * Runs RcAction against the simulated box over UPnP. Before each test, RcUpnpService starts with a
 * callback that queues every DeviceItem it finds. connect() takes the first of them within 20
 * seconds and builds an RcAction on the device's MessageInterface service. The tests cover the key
 * codes sent, channel lists checked row by row against the box's own data, two range requests in
 * flight at once, a failing query and an evented error code. Results cross threads through
 * blocking queues polled with timeouts, so a callback that never comes shows up as null after the
 * wait instead of a hang.
 */
package com.drabenex.android.remoteClient.upnp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.drabenex.android.remoteClient.BoxTestBase;
import com.drabenex.android.remoteClient.callback.InstaneouseCallback;
import com.drabenex.android.remoteClient.callback.RcActionCallback;
import com.drabenex.android.remoteClient.callback.RcUpnpLisenerCallback;
import com.drabenex.android.remoteClient.struct.ChanInfo;
import com.drabenex.android.remoteClient.struct.DeviceItem;
import com.drabenex.smartrc.util.Keycode;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.jupnp.model.types.UDAServiceType;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

public class RcActionTest extends BoxTestBase {

	private ServiceController<RcUpnpService> service;
	/**
	 * Filled on the discovery thread by the callback below and drained by connect(), so each test
	 * uses the first box found by its own service.
	 */
	private final BlockingQueue<DeviceItem> found = new LinkedBlockingQueue<DeviceItem>();

	@Before
	public void startUpnp() {
		// The callback is static, so it is set before create() to be in place when the service
		// starts.
		RcUpnpService.setCallback(new RcUpnpLisenerCallback() {
			public void deviceAdded(DeviceItem item) { found.add(item); }
			public void deviceRemoved(DeviceItem item) { }
			public void showErrorDialog() { }
		});
		service = Robolectric.buildService(RcUpnpService.class).create();
	}

	@After
	public void stopUpnp() {
		// Destroying the service after each test means each test runs against a service of its
		// own.
		service.destroy();
	}

	/** Finds the box and connects as MainActivity does. */
	private RcAction connect() throws Exception {
		// poll gives null after 20 seconds with no box, and the assertion turns that into a "no
		// box found" failure.
		DeviceItem item = found.poll(20, TimeUnit.SECONDS);
		assertNotNull("no box found", item);
		assertEquals("Living Room Box", item.getDevice().getDetails().getFriendlyName());
		return new RcAction(item.getDevice().findService(new UDAServiceType("MessageInterface")), RcUpnpService.getUpnpSrv());
	}

	@Test
	public void keyPressReachesTheBoxAsItsOrdinal() throws Exception {
		RcAction action = connect();
		final BlockingQueue<String> result = new LinkedBlockingQueue<String>();
		action.setCallback(new RcActionCallback.SendKeycodeCallback() {
			public void send_keycode_success() { result.add("success"); }
			public void send_keycode_failed() { result.add("failed"); }
		});
		// The box logs this call as SendKeyCode, the key's enum ordinal and the second argument,
		// so the key travels as its ordinal. The success callback alone only proves that the
		// action was answered.
		action.sendKeyCode(Keycode.NesRcKeycode.KEYCODE_DPAD_UP, "@@");
		assertEquals("success", result.poll(10, TimeUnit.SECONDS));
		assertNotNull(box.await("SendKeyCode " + Keycode.NesRcKeycode.KEYCODE_DPAD_UP.ordinal() + " @@", 1000));
	}

	private static class ChanListResult implements RcActionCallback.GetChanListCallback {
		final BlockingQueue<Object> result = new LinkedBlockingQueue<Object>();
		/**
		 * A copy is queued so the test reads the list as it stood when the callback ran.
		 */
		public void get_chanlist_success(ArrayList<ChanInfo> list) { result.add(new ArrayList<ChanInfo>(list)); }
		public void get_chanlist_failed() { result.add("failed"); }
		public void get_chanlist_updatefinish() { result.add("finish"); }
	}

	@Test
	@SuppressWarnings("unchecked")
	public void channelListHoldsExactlyTheRowsTheSqlSelects() throws Exception {
		RcAction action = connect();
		// Selects TV services (service_type 1) that are not skipped, with chan_num between 5 and
		// 25 exclusive, ordered by number so rows can be compared by index.
		String sql = "select * from srv_table where chan_num <25 and  chan_num > 5 and service_type = 1  and skip = 0  order by chan_num ";
		ChanListResult page = new ChanListResult();
		action.getChannelList(true, sql, page);
		List<ChanInfo> list = (List<ChanInfo>) page.result.poll(10, TimeUnit.SECONDS);
		// The box's own data runs the same SQL to give the expected rows in the same order.
		JSONArray rows = box.data.query(sql);
		assertEquals(rows.length(), list.size());
		for (int i = 0; i < list.size(); i++) {
			assertEquals(rows.getJSONObject(i).getInt("db_id"), list.get(i).db_id);
			assertEquals(rows.getJSONObject(i).getString("name"), list.get(i).name);
			assertEquals(rows.getJSONObject(i).getInt("pcr_pid"), list.get(i).pcr_pid);
		}
		// Requires more than 10 matching channels, so the row-by-row comparison above covered real
		// data.
		assertTrue(list.size() > 10);

		ChanListResult past = new ChanListResult();
		// A second query, over chan_num 101 to 199, is expected to end in
		// get_chanlist_updatefinish rather than in a list.
		action.getChannelList(true, "select * from srv_table where chan_num <200 and  chan_num > 100 and service_type = 1 ", past);
		assertEquals("finish", past.result.poll(10, TimeUnit.SECONDS));
	}

	private static class ChanNumResult implements RcActionCallback.GetChanNumCallback {
		final BlockingQueue<Integer> max = new LinkedBlockingQueue<Integer>();
		public void get_channum_success(int min, int maxChanNum, int cur, int curServiceType) { max.add(maxChanNum); }
		/**
		 * Failure is queued as -1, so a failed call shows as a wrong maximum rather than as a
		 * missing reply.
		 */
		public void get_channum_failed() { max.add(-1); }
	}

	@Test
	public void channelRangesAskedTogetherReachEachAsker() throws Exception {
		RcAction action = connect();
		ChanNumResult tv = new ChanNumResult();
		ChanNumResult radio = new ChanNumResult();
		// Both requests go out before either reply is read, so each reply must reach the callback
		// that was given with its own service type.
		action.getChanNumDetail(1, tv);
		action.getChanNumDetail(2, radio);
		assertEquals(box.data.chanNumDetail(1).getInt("max_chan_num"), (int) tv.max.poll(10, TimeUnit.SECONDS));
		assertEquals(box.data.chanNumDetail(2).getInt("max_chan_num"), (int) radio.max.poll(10, TimeUnit.SECONDS));
	}

	@Test
	public void failingActionReachesTheFailureCallback() throws Exception {
		RcAction action = connect();
		ChanListResult result = new ChanListResult();
		// A query on a table the box lacks makes the action fail, and that failure must reach
		// get_chanlist_failed.
		action.getChannelList(true, "select * from no_such_table", result);
		assertEquals("failed", result.result.poll(10, TimeUnit.SECONDS));
		// an icon the box can't give comes back empty
		assertNull(action.GetAppIcon(null));
	}

	@Test
	public void changedEventedVariableReachesItsCallback() throws Exception {
		RcAction action = connect();
		final BlockingQueue<Integer> errors = new LinkedBlockingQueue<Integer>();
		// Only playStreamErr matters here; the queue carries its code from the event thread to the
		// test.
		action.setCallback(new InstaneouseCallback.GENADVBMsgCallback() {
			public void onDvbServiceReset() { }
			public void onDvbScanStatusChange(ScanStatus status) { }
			public void playStreamErr(int errorCode) { errors.add(errorCode); }
		});
		// The subscription is made when the action is built; events sent before it is set up are
		// missed, so the box changes the value until one arrives.
		Integer code = null;
		// Up to ten rounds of one second each; the loop stops at the first code that arrives.
		for (int i = 0; i < 10 && code == null; i++) {
			// Each round sends a new value (i = 0 gives -3002-0000, i = 1 gives -3002-0001), so
			// the box sees a change every time; for any of them the app is expected to report
			// -3002.
			box.setEvent("Errcode", "-3002-000" + i);
			code = errors.poll(1, TimeUnit.SECONDS);
		}
		assertEquals(Integer.valueOf(-3002), code);
	}
}
