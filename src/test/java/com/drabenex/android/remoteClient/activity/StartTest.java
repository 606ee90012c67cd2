/*
 * Drives the app from its welcome screen to a connected main screen against the simulated box that
 * BoxTestBase provides. start() leaves the guide through its cancel button and follows the intent
 * to MainActivity. It then builds RcUpnpService from the start request that the activity makes,
 * and waits until the application holds an RcAction. The test checks the box name shown and saved,
 * the toast that a box without a DVB module gives, and that picking the box closes the box list.
 */
package com.drabenex.android.remoteClient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drabenex.android.remoteClient.upnp.RcUpnpService;
import com.drabenex.android.remoteClient.util.AppDelegate;
import com.drabenex.android.remoteClient.BoxTestBase;
import com.drabenex.android.smartRC.R;
import com.drabenex.smartrc.util.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends BoxTestBase {

	/** Launches the app as the launcher does, through the guide, and runs the services it starts. */
	static MainActivity start() throws Exception {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		welcome.findViewById(R.id.guide_cancel_btn).performClick();
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		// Robolectric only records a started service and does not run it, so the test waits for
		// the request and builds the service from that same intent.
		await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
		ServiceController<RcUpnpService> upnp = Robolectric.buildService(RcUpnpService.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create();
		// start() returns only once the application holds an RcAction, so callers can send actions
		// straight away.
		await(() -> ((AppDelegate) RuntimeEnvironment.getApplication()).getRcAction() != null);
		return main;
	}

	@Test
	public void appReachesTheMainScreenAndConnectsToTheBoxByName() throws Exception {
		// The box reports no DVB module, which is why the menu click below must end in the
		// withoutDVB toast.
		box.setDvbModule(false);
		MainActivity main = start();
		AppDelegate app = (AppDelegate) RuntimeEnvironment.getApplication();
		assertNotNull(app.getRcAction());
		assertEquals("Living Room Box", app.getDeviceItem().getDevice().getDetails().getFriendlyName());
		assertEquals("Living Room Box", ((TextView) main.findViewById(R.id.txt_box)).getText().toString());
		assertEquals("Living Room Box", SharedPreferencesUtil.getCurConnectedDevice(main));

		// The click below is checked only after the box has been asked GetDvbModuleValue, so the
		// app has had the chance to learn the answer.
		assertNotNull(box.await("GetDvbModuleValue", 5000));
		ListView menu = (ListView) main.findViewById(R.id.main_list);
		// populateItems makes the ListView build its row views, so getChildAt(1) has a row to
		// click.
		shadowOf(menu).populateItems();
		// The click on the second row is repeated on each poll because the module answer may not
		// have reached the app yet; the wait ends once a click gives the withoutDVB toast.
		await(() -> {
			menu.getChildAt(1).findViewById(R.id.bg_layout).performClick();
			return main.getString(R.string.withoutDVB).equals(ShadowToast.getTextOfLatestToast());
		});
		assertEquals(main.getString(R.string.withoutDVB), ShadowToast.getTextOfLatestToast());

		// the user opens the box list through the box name and picks the box; the list closes
		assertFalse(main.findViewById(R.id.handle).isShown());
		main.findViewById(R.id.txt_box).performClick();
		ListView boxes = (ListView) main.findViewById(R.id.boxList);
		// The box list fills asynchronously; one entry is expected, for the single simulated box.
		await(() -> boxes.getCount() == 1);
		assertTrue(boxes.isShown());
		shadowOf(boxes).performItemClick(0);
		assertFalse(boxes.isShown());
		assertEquals(View.GONE, main.findViewById(R.id.mask_view).getVisibility());
	}
}
