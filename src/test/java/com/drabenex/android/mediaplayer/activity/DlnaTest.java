/*
 * Runs one end-to-end DLNA scenario under Robolectric. Media rows and files are put into a
 * SQLite-backed media store, and the app's MediaService is bound. The test then walks the server
 * list, the content browser and the player screen. It also checks that the Box instance, serving
 * on the network, receives the transport and volume commands. Polling with await drives the main
 * looper while background threads answer, and the Box is stopped in the finally block even when an
 * assertion fails.
 */
package com.drabenex.android.mediaplayer.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.drabenex.android.mediaplayer.upnp.MediaItem;
import com.drabenex.android.remoteClient.upnp.MediaService;
import com.drabenex.android.smartRC.R;

import io.vov.vitamio.widget.VideoView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.cybergarage.upnp.Device;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import standin.box.Box;

@RunWith(RobolectricTestRunner.class)
public class DlnaTest {

	/**
	 * Polls up to 750 rounds of 20 ms looper time plus a 20 ms sleep, so about 15 s of simulated
	 * time at most. It returns without failing on timeout, so the assertion after each call is
	 * what reports a condition that never became true.
	 */
	private static void await(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 750 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
	}

	/**
	 * The same helper reads both list kinds: content lists hold MediaItem entries, while the
	 * server list holds Device entries, which are read by their friendly name.
	 */
	private static String title(ListView list, int position) {
		Object item = list.getAdapter().getItem(position);
		return item instanceof MediaItem ? ((MediaItem) item).getTitle() : ((Device) item).getFriendlyName();
	}

	private static void addMedia(String kind, String title, String mime, byte[] data) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), title);
		Files.write(file.toPath(), data);
		ContentValues values = new ContentValues();
		values.put("title", title);
		values.put("_data", file.getPath());
		values.put("artist", "Me");
		values.put("album", "Mine");
		values.put("mime_type", mime);
		values.put("_size", data.length);
		values.put("duration", 60000);
		values.put("resolution", "640x480");
		RuntimeEnvironment.getApplication().getContentResolver().insert(Uri(kind), values);
	}

	/**
	 * Any kind other than video or audio falls through to the images URI, so addMedia("images",
	 * ...) and any unknown kind both land in the images table.
	 */
	private static android.net.Uri Uri(String kind) {
		return kind.equals("video") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
				: kind.equals("audio") ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	}

	@Test
	public void phonesMediaIsPublishedBrowsedPlayedAndSentToTheBox() throws Exception {
		Box box = new Box("Living Room Box");
		box.start();
		try {
			Application app = RuntimeEnvironment.getApplication();
			Robolectric.setupContentProvider(MediaProvider.class, "media");
			// One non-zero byte at index 7 makes the streamed bytes compare against real content
			// rather than an all-zero buffer.
			byte[] movie = new byte[20000];
			movie[7] = 42;
			addMedia("video", "holiday", "video/mp4", movie);
			// This row has a null MIME type; the later await expects only holiday under Videos, so
			// this clip must not be listed.
			addMedia("video", "clip", null, new byte[100]);
			addMedia("audio", "song", "audio/mpeg", new byte[3000]);
			addMedia("images", "beach", "image/jpeg", new byte[2000]);
			ServiceController<MediaService> media = Robolectric.buildService(MediaService.class).create();
			// The shadow binds MediaService's binder directly, so the screens' bindService calls
			// reach the service without a real service start.
			shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaService.class), media.get().onBind(null));

			DMSActivity servers = Robolectric.buildActivity(DMSActivity.class).setup().get();
			ListView devices = (ListView) servers.findViewById(R.id.device_list);
			// The phone's own media server is expected as the only entry in the list.
			await(() -> devices.getAdapter().getCount() == 1);
			assertEquals(1, devices.getAdapter().getCount());
			assertEquals("Phone media (robolectric)", title(devices, 0));
			devices.performItemClick(null, 0, 0);
			Intent open = shadowOf(servers).getNextStartedActivity();

			ContentActivity content = Robolectric.buildActivity(ContentActivity.class, open).setup().get();
			ListView entries = (ListView) content.findViewById(R.id.content_list);
			await(() -> entries.getAdapter().getCount() == 3);
			assertEquals("Videos Audios Images", title(entries, 0) + " " + title(entries, 1) + " " + title(entries, 2));
			entries.performItemClick(null, 0, 0);
			// Clicking the Videos container replaces the three root entries with its children.
			await(() -> entries.getAdapter().getCount() == 1 && title(entries, 0).equals("holiday"));
			MediaItem video = (MediaItem) entries.getAdapter().getItem(0);
			// The item's res URL is served from the phone, and reading it must return the exact
			// 20000 bytes written for holiday.
			try (InputStream in = new URL(video.getRes()).openStream()) {
				assertArrayEquals(movie, in.readAllBytes());
			}

			entries.performItemClick(null, 0, 0);
			MediaPlayerActivity player = Robolectric.buildActivity(MediaPlayerActivity.class, shadowOf(content).getNextStartedActivity()).setup().get();
			assertEquals(video.getRes(), ((VideoView) player.findViewById(R.id.video_view)).getVideoPath());
			// The player needs its controller and exactly one discovered renderer, the Box, before
			// the chooser can offer it.
			await(() -> player.controller != null && com.drabenex.android.mediaplayer.proxy.AllShareProxy.getInstance(app).getDmcDeviceList().size() == 1);
			player.choosePlayer(player.findViewById(R.id.video_view));
			PopupWindow choice = shadowOf(app).getLatestPopupWindow();
			ListView renderers = (ListView) choice.getContentView().findViewById(R.id.device_lv);
			shadowOf(renderers).populateItems();
			// The row at index 1 is the renderer whose selection makes the Box receive the
			// commands awaited below.
			renderers.getChildAt(1).findViewById(R.id.deviceName_btn).performClick();
			// Each Box.await waits up to 5000 ms for that exact command line and returns null on
			// timeout, which the assertNotNull then reports.
			assertNotNull(box.await("SetAVTransportURI 0 " + video.getRes(), 5000));
			assertNotNull(box.await("Play 0 1", 5000));
			player.setSound(7);
			assertNotNull(box.await("SetVolume 0 Master 7", 5000));
			player.onBackPressed();
			assertNotNull(box.await("Stop 0", 5000));

			// After the service is destroyed, a fresh search must find no server, so the device
			// list drains to zero.
			media.destroy();
			servers.findViewById(R.id.search_btn).performClick();
			await(() -> devices.getAdapter().getCount() == 0);
			assertEquals(0, devices.getAdapter().getCount());
		} finally {
			box.stop();
		}
	}
}
