package com.drabenex.android.remoteClient;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.box.Box;

/** Runs the box stand-in beside the app for the tests of a class. */
@RunWith(RobolectricTestRunner.class)
public abstract class BoxTestBase {

	/**
	 * One box serves every test of a class; what one test changes in it carries over to the next.
	 */
	protected static Box box;

	@BeforeClass
	public static void startBox() throws Exception {
		box = new Box("Living Room Box");
		box.start();
	}

	@AfterClass
	public static void stopBox() {
		box.stop();
	}

	/** Lets the main looper run until done holds, for 15 s at most. */
	protected static void await(Callable<Boolean> done) throws Exception {
		// 750 rounds of 20 ms make the 15 s cap. At the cap it returns without failing, so callers
		// assert the condition again.
		for (int i = 0; i < 750 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
	}
}
