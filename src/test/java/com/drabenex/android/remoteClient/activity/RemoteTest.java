/*
 * Drives the remote-control screens against a Box and checks the exact lines it receives: gravity
 * sensor, keys, text, mouse packets, a screenshot and app removal. Keys are expected as
 * SendKeyCode with the key's ordinal, and box.await returns the matching line or null once its
 * timeout passes. The first test connects once and reuses that connection for every screen. The
 * second test never calls StartTest.start() and checks the dialog a key press shows then.
 */
package com.drabenex.android.remoteClient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TabHost;

import com.drabenex.android.remoteClient.fragment.AppFragment;
import com.drabenex.android.remoteClient.fragment.DVBRCFragment;
import com.drabenex.android.remoteClient.fragment.KeyFragment;
import com.drabenex.android.remoteClient.fragment.MouseFragment;
import com.drabenex.android.remoteClient.util.ScreenShot;
import com.drabenex.android.remoteClient.BoxTestBase;
import com.drabenex.android.smartRC.R;
import com.drabenex.smartrc.util.Keycode;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RemoteTest extends BoxTestBase {

	/**
	 * The enum ordinal is the number sent, so reordering Keycode.NesRcKeycode changes every key
	 * the box receives.
	 */
	private static String key(Keycode.NesRcKeycode key) {
		return "SendKeyCode " + key.ordinal() + " @@";
	}

	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/**
	 * Mouse packets only, in the order the box logged them.
	 */
	private static List<String> mousePackets() {
		return box.received().stream().filter(line -> line.startsWith("Mouse ")).collect(Collectors.toList());
	}

	@Test
	public void remoteScreensReachTheBox() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		StartTest.start();
		// Robolectric's TabHost does not start tab activities, so the tabs start before their host
		MouseFragment mouse = Robolectric.buildActivity(MouseFragment.class).setup().get();
		KeyFragment keys = Robolectric.buildActivity(KeyFragment.class).setup().get();
		ControlActivity control = Robolectric.buildActivity(ControlActivity.class).setup().get();
		Activity dvb = Robolectric.buildActivity(DVBRCFragment.class).setup().get();
		Activity apps = Robolectric.buildActivity(AppFragment.class).setup().get();

		TabHost tabs = (TabHost) control.findViewById(android.R.id.tabhost);
		// Tab 0 shows the gravity sensor button; its dialog's TV option turns the sensor on at the
		// box.
		tabs.setCurrentTab(0);
		assertEquals(View.VISIBLE, control.findViewById(R.id.gsensor_btn).getVisibility());
		control.findViewById(R.id.gsensor_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_tvgsensor).performClick();
		assertNotNull(box.await("SetGSensorValue true", 5000));

		keys.findViewById(R.id.btn_menu).performClick();
		assertNotNull(box.await(key(Keycode.NesRcKeycode.KEYCODE_MENU), 5000));

		// a long press on the key pad starts drag mode, where a still finger sends no key
		tabs.setCurrentTab(1);
		int[] pad = new int[2];
		// Window position of the key pad, so the touches land 100 pixels inside it.
		keys.findViewById(R.id.keyboard_track).getLocationInWindow(pad);
		touch(keys.getWindow().getDecorView(), MotionEvent.ACTION_DOWN, 100, pad[1] + 100);
		// A second of held touch on the looper clock is long enough for the long press that shows
		// the drag area.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, keys.findViewById(R.id.drag_track).getVisibility());
		touch(keys.getWindow().getDecorView(), MotionEvent.ACTION_MOVE, 100, pad[1] + 100);
		touch(keys.getWindow().getDecorView(), MotionEvent.ACTION_UP, 100, pad[1] + 100);
		// Null after 1 s shows that no volume-down key was sent for the still finger.
		assertNull(box.await(key(Keycode.NesRcKeycode.KEYCODE_VOLUME_DOWN), 1000));

		keys.findViewById(R.id.btn_sreenshot).performClick();
		await(() -> keys.getString(R.string.screenshot_success).equals(ShadowToast.getTextOfLatestToast()));
		// The capture is saved under the screenshot folder; the first file there must decode to a
		// width of 320 pixels.
		File shot = new File(ScreenShot.getFileRootPath()).listFiles()[0];
		byte[] jpeg = java.nio.file.Files.readAllBytes(shot.toPath());
		assertEquals(320, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());

		dvb.findViewById(R.id.rc_power_btn).performClick();
		assertNotNull(box.await(key(Keycode.NesRcKeycode.KEYCODE_POWER), 5000));

		((EditText) mouse.findViewById(R.id.txt_msg)).setText("hello box");
		mouse.findViewById(R.id.btn_send).performClick();
		// The box must receive the typed text followed by asdf.
		assertNotNull(box.await("SendText hello box asdf", 5000));

		// Mouse input is tried only after the box has been asked for its mouse port.
		assertNotNull(box.await("GetMousePort", 5000));
		View touchpad = mouse.findViewById(R.id.mouse_track);
		// Repeats a short slide each round, up to 15 s, until the box logs a move packet; earlier
		// rounds may send nothing.
		await(() -> {
			touch(touchpad, MotionEvent.ACTION_DOWN, 100, 100);
			touch(touchpad, MotionEvent.ACTION_MOVE, 140, 120);
			touch(touchpad, MotionEvent.ACTION_UP, 140, 120);
			return box.await("Mouse 80 01", 100) != null;
		});
		// each step of a slide sends a release and the move from the last midpoint, each its own
		// packet; the app's sender pool may reorder them
		Thread.sleep(500);
		// Packets before this index belong to the warm-up slides.
		int sent = mousePackets().size();
		touch(touchpad, MotionEvent.ACTION_DOWN, 100, 100);
		touch(touchpad, MotionEvent.ACTION_MOVE, 160, 130);
		touch(touchpad, MotionEvent.ACTION_MOVE, 200, 200);
		touch(touchpad, MotionEvent.ACTION_UP, 200, 200);
		// Two moves give four packets, a release and a move each; a move's delta is the new point
		// less the midpoint of it and the previous point: 160,130 against 130,115 gives 30,15 (1e
		// 0f), 200,200 against 180,165 gives 20,35 (14 23).
		await(() -> mousePackets().size() >= sent + 4);
		List<String> slide = mousePackets().subList(sent, mousePackets().size());
		// Sorted because the sender pool may deliver the packets in any order; the two releases
		// are identical.
		Collections.sort(slide);
		assertEquals(Arrays.asList("Mouse 80 01 14 23 00", "Mouse 80 01 1e 0f 00", "Mouse 80 03 01 00 00",
				"Mouse 80 03 01 00 00"), slide);

		GridView grid = (GridView) apps.findViewById(R.id.applist);
		await(() -> grid.getAdapter().getCount() == 4);
		assertEquals(4, grid.getAdapter().getCount());
		// Robolectric's GridView creates no child views on its own; populateItems makes them so
		// getChildAt works.
		shadowOf(grid).populateItems();
		tabs.setCurrentTab(3);
		// Edit mode shows a delete button on each app that can be removed.
		control.findViewById(R.id.edit_btn).performClick();
		// system apps can't be removed; user-installed ones show a delete button
		assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.del_btn).getVisibility());
		assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.del_btn).getVisibility());
		grid.getChildAt(1).findViewById(R.id.del_btn).performClick();
		// Deleting the second app removes com.box.media at the box and shrinks the grid from 4
		// apps to 3.
		await(() -> !box.hasApp("com.box.media"));
		assertFalse(box.hasApp("com.box.media"));
		await(() -> grid.getAdapter().getCount() == 3);
		assertEquals(3, grid.getAdapter().getCount());
		assertTrue(box.received().contains("UninstallApp com.box.media"));
	}

	@Test
	public void keyWithoutABoxShowsTheDisconnectedDialog() throws Exception {
		// No StartTest.start() here, so the key press finds no connected box and shows a dialog
		// with an OK button.
		KeyFragment keys = Robolectric.buildActivity(KeyFragment.class).setup().get();
		keys.findViewById(R.id.btn_menu).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn));
	}
}
