package com.drabenex.android.privatecloud;

import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.drabenex.android.privatecloud.base.net.basefetch.BaseFetch;
import com.drabenex.android.privatecloud.data.SystemConst;
import com.drabenex.android.privatecloud.ui.activity.comup.UpFileHelper;
import com.drabenex.android.privatecloud.ui.activity.download.helper.DownHelper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.cloud.CloudServer;

/** Starts a cloud server stand-in in a fresh folder and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class CloudTestBase {

	protected CloudServer server;
	protected File root;

	@Before
	public void startServer() throws Exception {
		// each test is a fresh start of the app: the transfer helpers are made anew on its context
		for (Class<?> helper : new Class<?>[] {UpFileHelper.class, DownHelper.class}) {
			// Clears the static instance fields by name. If a field is renamed, getDeclaredField
			// throws NoSuchFieldException before any test runs.
			Field instance = helper.getDeclaredField(helper == UpFileHelper.class ? "mUpHelper" : "mDownHelper");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		// Each test gets its own empty folder, so files left by one test never show up in
		// another's listing.
		root = Files.createTempDirectory("cloud").toFile();
		server = new CloudServer(root);
		// start(0) binds a free port and returns it. Fetch paths are appended after the trailing
		// slash.
		SystemConst.setHostUrl("http://127.0.0.1:" + server.start(0) + "/");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Sends the fetch as a screen does and returns the message its Handler gets. */
	protected int call(BaseFetch fetch) throws Exception {
		// MIN_VALUE means no message yet. compareAndSet keeps only the first message's what, even
		// if the Handler gets more.
		final AtomicInteger what = new AtomicInteger(Integer.MIN_VALUE);
		fetch.request(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				what.compareAndSet(Integer.MIN_VALUE, msg.what);
			}
		});
		// Up to 500 rounds of 20 ms, about 10 s. If nothing arrived, MIN_VALUE is returned and the
		// caller's assert fails.
		for (int i = 0; i < 500 && what.get() == Integer.MIN_VALUE; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		return what.get();
	}
}
