/*
 * Tests the cloud file features against the server after an admin login. It covers listing with a
 * kind filter, folder create/rename/delete, queued downloads with cancellation and retry, and the
 * settings tab's logout. The server keeps each account's files under root/<account>, so tests seed
 * files directly on disk there. Downloads start from a REFRESH_DOWNLOAD_LIST broadcast that
 * carries a FileBean string. Progress is followed by polling local file lengths and the DownTable
 * rows while idling the main looper.
 */
package com.drabenex.android.privatecloud.ui.firsttab;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.drabenex.android.privatecloud.CloudTestBase;
import com.drabenex.android.privatecloud.base.net.fetch.CrateFolderFetch;
import com.drabenex.android.privatecloud.base.net.fetch.GetFileListFetch;
import com.drabenex.android.privatecloud.base.net.fetch.RenameFileFetch;
import com.drabenex.android.privatecloud.bean.FileBean;
import com.drabenex.android.privatecloud.data.SystemConst;
import com.drabenex.android.privatecloud.ui.activity.HomeActivity;
import com.drabenex.android.privatecloud.ui.activity.account.LoginActivity;
import com.drabenex.android.privatecloud.ui.activity.account.LoginFetch;
import com.drabenex.android.privatecloud.ui.activity.download.helper.DownHelper;
import com.drabenex.android.privatecloud.ui.activity.download.helper.DownTable;
import com.drabenex.android.smartRC.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CloudFilesTest extends CloudTestBase {

	@Before
	public void login() throws Exception {
		LoginFetch login = new LoginFetch();
		login.setParams("admin", "123456");
		assertEquals(0, call(login));
	}

	/**
	 * Fails the test unless the fetch returns code 0, then hands back the parsed beans.
	 */
	private List<FileBean> list(String parent, int orderType) throws Exception {
		GetFileListFetch fetch = new GetFileListFetch();
		fetch.setParams(parent, orderType);
		assertEquals(0, call(fetch));
		return fetch.getList();
	}

	private List<String> names(String parent, int orderType) throws Exception {
		List<String> names = new ArrayList<String>();
		for (FileBean bean : list(parent, orderType)) {
			// A Type of -1 marks a folder, which gets a trailing slash so folders and files can be
			// told apart in the expected lists.
			names.add(bean.FileName + (bean.Type == -1 ? "/" : ""));
		}
		return names;
	}

	@Test
	public void listingShowsTheFolderAndFiltersByKind() throws Exception {
		File docs = new File(root, "admin/docs");
		new File(docs, "trips").mkdirs();
		Files.write(new File(docs, "notes.txt").toPath(), "hello".getBytes());
		Files.write(new File(docs, "beach.jpg").toPath(), new byte[300]);
		// Order type 0 lists the folder first and then the files by name. Type 1 keeps the folder
		// and beach.jpg but drops notes.txt, and index 1 of that list is beach.jpg at 300 bytes.
		assertEquals(List.of("trips/", "beach.jpg", "notes.txt"), names("docs", 0));
		assertEquals(List.of("trips/", "beach.jpg"), names("docs", 1));
		assertEquals(300, list("docs", 1).get(1).TotalSize);
	}

	@Test
	public void folderIsCreatedRenamedAndDeleted() throws Exception {
		CrateFolderFetch create = new CrateFolderFetch();
		// The last argument picks the operation: 1 creates the folder and 2 (below) deletes it.
		create.setParams("", "holiday", 1);
		assertEquals(0, call(create));
		assertEquals(List.of("holiday/"), names("", 0));

		RenameFileFetch rename = new RenameFileFetch();
		rename.setParams("", "holiday", "summer");
		assertEquals(0, call(rename));
		assertEquals(List.of("summer/"), names("", 0));

		CrateFolderFetch delete = new CrateFolderFetch();
		delete.setParams("", "summer", 2);
		assertEquals(0, call(delete));
		assertEquals(List.of(), names("", 0));

		CrateFolderFetch empty = new CrateFolderFetch();
		empty.setParams("", "", 1);
		// An empty folder name is refused with code 1.
		assertEquals(1, call(empty));
	}

	@Test
	public void queuedDownloadArrivesWithTheSameBytes() throws Exception {
		byte[] data = new byte[100000];
		for (int i = 0; i < data.length; i++) {
			// Multiplying by 31 and truncating to a byte gives varying content, so misplaced or
			// dropped chunks show up in the byte comparison.
			data[i] = (byte) (i * 31);
		}
		Files.write(new File(root, "admin/movie.mp4").toPath(), data);
		FileBean bean = list("", 0).get(0);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// The bean's string form is what the download receiver reads from the info extra.
		home.sendBroadcast(new Intent(SystemConst.REFRESH_DOWNLOAD_LIST).putExtra("info", bean.toString()));
		File local = new File(SystemConst.SDcard_Receiver_File_Path, "movie.mp4");
		for (int i = 0; i < 500 && local.length() < data.length; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(local.exists());
		assertArrayEquals(data, Files.readAllBytes(local.toPath()));

		// a download the user deletes while its bytes arrive ends with no failure toast
		Files.write(new File(root, "admin/film.mp4").toPath(), new byte[50000000]);
		// Names list in order, so film.mp4 sorts before movie.mp4 and is at index 0.
		FileBean film = list("", 0).get(0);
		home.sendBroadcast(new Intent(SystemConst.REFRESH_DOWNLOAD_LIST).putExtra("info", film.toString()));
		shadowOf(Looper.getMainLooper()).idle();
		String url = SystemConst.getDownLoadPath(film.FilePath);
		DownHelper downloads = DownHelper.create(home);
		AsyncTask<?, ?, ?> task = downloads.getItem(url);
		File partial = new File(SystemConst.SDcard_Receiver_File_Path, "film.mp4");
		// This waits up to about 5000 ms in 1 ms steps for the partial file, so that the cancel
		// hits a download that has already started writing.
		for (int i = 0; i < 5000 && !partial.exists(); i++) {
			Thread.sleep(1);
		}
		downloads.cancelTask(home, url);
		for (int i = 0; i < 500 && task.getStatus() != AsyncTask.Status.FINISHED; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals(AsyncTask.Status.FINISHED, task.getStatus());
		assertFalse(partial.exists());
		// Cancelling removes the partial file and leaves one row in the download table. It also
		// shows no failure toast.
		assertEquals(1, DownTable.getUpList(home).size());
		assertFalse(ShadowToast.showedToast(home.getString(R.string.up_load_error)));
	}

	@Test
	public void failedDownloadShowsStoppedAndStartsAgain() throws Exception {
		File song = new File(root, "admin/song.mp3");
		Files.write(song.toPath(), new byte[5000]);
		FileBean bean = list("", 0).get(0);
		// The file is listed and then deleted on the server, so the queued download fails.
		song.delete();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// HomeActivity does not consume a volume-up key press.
		assertFalse(home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		Intent download = new Intent(SystemConst.REFRESH_DOWNLOAD_LIST).putExtra("info", bean.toString());
		home.sendBroadcast(download);
		shadowOf(Looper.getMainLooper()).idle();
		// The loop waits for LoadStatus 3, the state the failed download row reaches.
		for (int i = 0; i < 500 && DownTable.getUpList(home).get(0).LoadStatus != 3; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals(3, DownTable.getUpList(home).get(0).LoadStatus);

		Files.write(song.toPath(), new byte[5000]);
		// Re-sending the same intent after the file is back restarts that download, which must
		// then arrive at full length.
		home.sendBroadcast(download);
		File local = new File(SystemConst.SDcard_Receiver_File_Path, "song.mp3");
		for (int i = 0; i < 500 && local.length() < 5000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals(5000, local.length());
	}

	@Test
	public void settingsTabShowsTheAccountAndLogsOut() throws Exception {
		FourActivity settings = Robolectric.setupActivity(FourActivity.class);
		assertEquals("admin", ((TextView) settings.findViewById(R.id.account_text)).getText().toString());
		assertEquals(View.VISIBLE, settings.findViewById(R.id.account_ly).getVisibility());
		boolean hidden = !SystemConst.isShowExtendsName();
		settings.findViewById(R.id.display_filename_switch).performClick();
		// One click on the switch flips the extension display setting.
		assertEquals(hidden, SystemConst.isShowExtendsName());

		settings.findViewById(R.id.logout_btn).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		GetFileListFetch fetch = new GetFileListFetch();
		fetch.setParams("", 0);
		// The logout reaches the server asynchronously, so the fetch is retried, up to 100 times
		// 50 ms apart, while the old session still works.
		for (int i = 0; i < 100 && call(fetch) == 0; i++) {
			Thread.sleep(50);
		}
		assertEquals(1, call(fetch));
	}
}
