/*
 * Drives the app from launch to a connected main screen against a Box started in the same process,
 * saving a PNG of each screen on the way. The test builds the welcome screen and dismisses its
 * guide. It then starts the main screen from the intent the welcome screen queued, and creates the
 * service the app asked for so it can find and join the box. Both helpers advance the main looper
 * while real time passes, because the box answers from its own threads and those replies only land
 * when the looper runs. The box is stopped in finally, so a failure still releases it.
 */
package com.drabenex.android.remoteClient.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.drabenex.android.remoteClient.upnp.RcUpnpService;
import com.drabenex.android.remoteClient.util.AppDelegate;
import com.drabenex.android.smartRC.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.box.Box;

/**
 * Starts the app as a phone would, next to the box stand-in: the launcher, its guide, the main
 * screen connecting to the box. Each screen it passes is saved as target/screens/NN-name.png.
 * Run by the README's start command (not a test: its name does not end in Test).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	/**
	 * Counter behind the two-digit prefix of saved files, so the files sort in the order the
	 * screens were taken.
	 */
	private int shots;

	private void shoot(Activity activity, String name) throws Exception {
		View view = activity.getWindow().getDecorView();
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		// Pre-increment, so the first shot is 01; the third, main-connected, becomes
		// 03-main-connected.png.
		File file = new File(dir, String.format("%02d-%s.png", ++shots, name));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("[app] screen saved: " + file);
	}

	private static void idle(long ms) throws InterruptedException {
		// Bounded by wall-clock time, not looper time: idle(500) makes about ten rounds, each
		// advancing the looper 50 ms and sleeping 50 ms so network threads can reply.
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
	}

	@Test
	public void start() throws Exception {
		Box box = new Box("Living Room Box");
		box.start();
		try {
			WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
			shoot(welcome, "guide");
			welcome.findViewById(R.id.guide_cancel_btn).performClick();
			Intent next = shadowOf(welcome).getNextStartedActivity();
			MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
			shoot(main, "main");
			idle(500);
			// The main screen only queued the service start and Robolectric does not run it, so
			// the test builds and creates the service from that queued intent.
			Robolectric.buildService(RcUpnpService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create();
			AppDelegate app = (AppDelegate) RuntimeEnvironment.getApplication();
			// Up to 400 rounds of about 50 ms, roughly 20 s, for the app to hold a remote-control
			// action; it carries on either way and prints nothing if no device was found.
			for (int i = 0; i < 400 && app.getRcAction() == null; i++) {
				idle(50);
			}
			idle(1000);
			System.out.println("[app] connected to: " + (app.getDeviceItem() == null ? "nothing" : app.getDeviceItem().getDevice().getDetails().getFriendlyName()));
			shoot(main, "main-connected");
			main.findViewById(R.id.txt_box).performClick();
			idle(300);
			shoot(main, "box-list");
		} finally {
			box.stop();
		}
	}
}
