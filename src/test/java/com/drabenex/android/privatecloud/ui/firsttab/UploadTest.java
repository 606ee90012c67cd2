/*
 * Covers uploads to the cloud server from the file picker, from a helper queue with pausing, and
 * from the album grid. It also covers a picture list that opens a viewer and time formatting that
 * leaves the default zone alone. Uploaded files are checked on disk under root/admin/<folder> and
 * through a file-list fetch. Uploads run in the background, so each check polls file lengths while
 * idling the main looper.
 */
package com.drabenex.android.privatecloud.ui.firsttab;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Environment;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.drabenex.android.privatecloud.CloudTestBase;
import com.drabenex.android.privatecloud.base.net.fetch.GetFileListFetch;
import com.drabenex.android.privatecloud.data.SystemConst;
import com.drabenex.android.privatecloud.tool.TimeUtil;
import com.drabenex.android.privatecloud.ui.activity.MyFileManagerDlgActivity;
import com.drabenex.android.privatecloud.ui.activity.PicListActivity;
import com.drabenex.android.privatecloud.ui.activity.comup.UpFileHelper;
import com.drabenex.android.privatecloud.ui.activity.comup.UpTable;
import com.drabenex.android.mediaplayer.activity.MediaProvider;
import com.drabenex.android.privatecloud.ui.activity.account.LoginFetch;
import com.drabenex.android.privatecloud.ui.activity.findfile.ImageGridActivity;
import com.drabenex.android.privatecloud.ui.activity.findfile.PicFileGridActivity;
import com.drabenex.android.smartRC.R;

import java.io.File;
import java.nio.file.Files;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class UploadTest extends CloudTestBase {

	@Test
	public void chosenFilesUploadAndNothingChosenIsRefused() throws Exception {
		LoginFetch login = new LoginFetch();
		login.setParams("admin", "123456");
		assertEquals(0, call(login));
		byte[] picture = new byte[5000];
		// A non-zero first byte keeps the byte comparison from passing on an all-zero file.
		picture[0] = (byte) 0xff;
		File sd = Environment.getExternalStorageDirectory();
		Files.write(new File(sd, "photo.jpg").toPath(), picture);
		Files.write(new File(sd, "list.txt").toPath(), "milk, bread".getBytes());
		// the last picture upload went to Clips; the cloud tab now browses Trips_Archive
		SystemConst.CURRENt_PARENT_PATH = "Clips";
		CloudFragment.parentPath = "Trips_Archive";
		new File(root, "admin/Trips_Archive").mkdirs();

		MyFileManagerDlgActivity picker = Robolectric.setupActivity(MyFileManagerDlgActivity.class);
		picker.findViewById(R.id.buttonConfirm).performClick();
		// With nothing checked, confirming is refused and the picker stays open.
		assertFalse(picker.isFinishing());

		ListView list = (ListView) picker.findViewById(android.R.id.list);
		// The shadow lays out the list rows, so getChildAt can reach each row's name and check
		// box.
		shadowOf(list).populateItems();
		for (int i = 0; i < list.getChildCount(); i++) {
			String name = ((TextView) list.getChildAt(i).findViewById(R.id.text)).getText().toString();
			if (name.equals("photo.jpg") || name.equals("list.txt")) {
				((CheckBox) list.getChildAt(i).findViewById(R.id.check)).performClick();
			}
		}
		picker.findViewById(R.id.buttonConfirm).performClick();
		assertTrue(picker.isFinishing());

		File stored = new File(root, "admin/Trips_Archive/list.txt");
		File photo = new File(root, "admin/Trips_Archive/photo.jpg");
		// Waits until the text file exists and the photo has all 5000 bytes, for at most 500
		// rounds.
		for (int i = 0; i < 500 && !(stored.exists() && photo.length() == picture.length); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertArrayEquals(picture, Files.readAllBytes(photo.toPath()));
		assertEquals("milk, bread", new String(Files.readAllBytes(stored.toPath())));
		GetFileListFetch fetch = new GetFileListFetch();
		fetch.setParams("Trips_Archive", 0);
		assertEquals(0, call(fetch));
		// The listing returns list.txt first, at 11 bytes (the length of "milk, bread"), and
		// photo.jpg second, at 5000 bytes.
		assertEquals("list.txt", fetch.getList().get(0).FileName);
		assertEquals(11, fetch.getList().get(0).TotalSize);
		assertEquals(5000, fetch.getList().get(1).TotalSize);
	}

	@Test
	public void sameNamedFilesKeepARowEachAndAQueuedUploadWaitsWhilePaused() throws Exception {
		LoginFetch login = new LoginFetch();
		login.setParams("admin", "123456");
		assertEquals(0, call(login));
		File sd = Environment.getExternalStorageDirectory();
		File first = new File(sd, "a/note.txt");
		File second = new File(sd, "b/note.txt");
		first.getParentFile().mkdirs();
		second.getParentFile().mkdirs();
		Files.write(first.toPath(), "one".getBytes());
		Files.write(second.toPath(), "two".getBytes());
		new File(root, "admin/A").mkdirs();
		new File(root, "admin/B").mkdirs();

		// The helper is created anew for each test, because CloudTestBase clears its static
		// instance before every test.
		UpFileHelper helper = UpFileHelper.create(RuntimeEnvironment.getApplication());
		helper.UpFile("A", first.getPath(), SystemConst.getUpFileHostUrl());
		// Pausing the first upload right after queuing it lets the second, same-named file run
		// while the first stays waiting.
		helper.setPauseTask(first.getPath(), true);
		helper.UpFile("B", second.getPath(), SystemConst.getUpFileHostUrl());
		File storedFirst = new File(root, "admin/A/note.txt");
		File storedSecond = new File(root, "admin/B/note.txt");
		for (int i = 0; i < 500 && storedSecond.length() < 3; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals("two", new String(Files.readAllBytes(storedSecond.toPath())));
		assertFalse(storedFirst.exists());
		// The two uploads share the name note.txt but keep separate rows, one per source path.
		assertEquals(2, UpTable.getUpList(RuntimeEnvironment.getApplication()).size());

		// Resuming the paused task lets the first upload finish into folder A.
		helper.setPauseTask(first.getPath(), false);
		for (int i = 0; i < 500 && storedFirst.length() < 3; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals("one", new String(Files.readAllBytes(storedFirst.toPath())));
	}

	@Test
	public void listedPictureOpensInAViewerAndTimesLeaveTheZoneAlone() throws Exception {
		// Files under mpic in the base root path are the ones the picture list shows; the first
		// row is this picture.
		File picture = new File(SystemConst.BASE_ROOT_PATH + "/mpic/cat.jpg");
		picture.getParentFile().mkdirs();
		Files.write(picture.toPath(), new byte[10]);
		PicListActivity pictures = Robolectric.setupActivity(PicListActivity.class);
		((ListView) pictures.findViewById(R.id.list1)).performItemClick(null, 0, 0);
		assertEquals(Uri.fromFile(picture), shadowOf(pictures).getNextStartedActivity().getData());

		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
		try {
			// Time zero must format as midnight UTC even with the default zone set to Shanghai,
			// and the default zone must be unchanged afterward. The finally block restores the
			// original zone so later tests are not affected.
			assertEquals("1970-01-01 00:00:00", TimeUtil.getTimeFormatStr(0));
			assertEquals("Asia/Shanghai", TimeZone.getDefault().getID());
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void picturesChosenFromAnAlbumUpload() throws Exception {
		LoginFetch login = new LoginFetch();
		login.setParams("admin", "123456");
		assertEquals(0, call(login));
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		byte[] picture = new byte[4000];
		picture[3] = 9;
		File file = new File(Environment.getExternalStorageDirectory(), "sunset.jpg");
		Files.write(file.toPath(), picture);
		ContentValues values = new ContentValues();
		values.put("_data", file.getPath());
		values.put("title", "sunset");
		// The bucket name groups the picture into one album, so the album grid has exactly one
		// entry.
		values.put("bucket_display_name", "Camera");
		RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

		// An empty parent path sends the upload to the account root, so the file is expected at
		// root/admin/sunset.jpg.
		CloudFragment.parentPath = "";
		PicFileGridActivity albums = Robolectric.setupActivity(PicFileGridActivity.class);
		GridView grid = (GridView) albums.findViewById(R.id.gridview);
		assertEquals(1, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);
		ImageGridActivity pictures = Robolectric.buildActivity(ImageGridActivity.class, shadowOf(albums).getNextStartedActivity()).setup().get();
		GridView images = (GridView) pictures.findViewById(R.id.gridview);
		shadowOf(images).populateItems();
		// Clicking the image selects it, and the bt button then uploads the selection.
		images.getChildAt(0).findViewById(R.id.image).performClick();
		pictures.findViewById(R.id.bt).performClick();
		File stored = new File(root, "admin/sunset.jpg");
		for (int i = 0; i < 500 && stored.length() < picture.length; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertArrayEquals(picture, Files.readAllBytes(stored.toPath()));
	}
}
