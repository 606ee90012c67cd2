/*
 * Checks the live TV screens against a Box that logs every request line it receives and whose
 * channel and guide data can be queried with SQL. Each test connects through StartTest.start(),
 * opens a screen, and waits with await() until a list matches the box's data. It then acts through
 * views and asserts both the UI and the requests or rows the box ends up with. Channel lists carry
 * two extra rows beside the channels, hence the count minus two. layout() gives a list a tall
 * fixed size so that rows have child views to click.
 */
package com.drabenex.android.remoteClient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drabenex.android.remoteClient.fragment.ChanMgrTVFragment;
import com.drabenex.android.remoteClient.fragment.ChanTVFragment;
import com.drabenex.android.remoteClient.struct.ChanInfo;
import com.drabenex.android.remoteClient.struct.EPGInfo;
import com.drabenex.android.remoteClient.BoxTestBase;
import com.drabenex.android.smartRC.R;
import com.mobeta.android.dslv.DragSortListView;

import java.time.Duration;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@Config(shadows = ShadowLocalActivityManager.class)
public class LiveTvTest extends BoxTestBase {

	/**
	 * 480 wide by 4000 tall lets a ListView create children for many rows at once; before any
	 * layout pass getChildAt returns null.
	 */
	private static void layout(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 4000);
	}

	/**
	 * One single-pointer event with equal down and event times and no meta state, dispatched
	 * straight to the view.
	 */
	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/**
	 * Fixed wait of 50 rounds, about one second of looper time and one of wall time, for work that
	 * has no condition to await, such as a reload that may or may not come.
	 */
	private static void idle() throws InterruptedException {
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
	}

	/**
	 * Kept so the channel manager test can pause the TV tab and resume it later.
	 */
	private ActivityController<ChanTVFragment> tvTab;

	/** Requests for channels the box has received so far. */
	private static long channelLoads() {
		// Counts over the box's whole request log, so callers compare a before value with an after
		// value rather than expecting a fixed number.
		return box.received().stream().filter(line -> line.startsWith("GetChannelList")).count();
	}

	/** Connects and opens the live TV screen with its TV tab. */
	private ListView openTvList() throws Exception {
		StartTest.start();
		Robolectric.buildActivity(EpgChannelActivity.class).setup();
		tvTab = Robolectric.buildActivity(ChanTVFragment.class).setup();
		ListView list = (ListView) tvTab.get().findViewById(R.id.chanlist);
		// Visible TV channels are service type 1 and not skipped; their count is the expected
		// number of channel rows.
		JSONArray rows = box.data.query("select name from srv_table where service_type = 1 and skip = 0");
		await(() -> list.getAdapter().getCount() - 2 == rows.length());
		return list;
	}

	@Test
	public void tvListInChannelOrderLockedChannelAndSwipeToTheBox() throws Exception {
		ListView list = openTvList();
		// Ordered by chan_num, the order the list must show; query row i matches adapter position
		// i + 1, past the leading extra row.
		JSONArray rows = box.data.query("select name, lock from srv_table where service_type = 1 and skip = 0 order by chan_num");
		assertEquals(rows.length(), list.getAdapter().getCount() - 2);
		int locked = -1;
		for (int i = 0; i < rows.length(); i++) {
			assertEquals(rows.getJSONObject(i).getString("name"), ((ChanInfo) list.getAdapter().getItem(i + 1)).name);
			// Ends as the adapter position of the last locked channel in the list.
			locked = rows.getJSONObject(i).getInt("lock") == 1 ? i + 1 : locked;
		}

		layout(list);
		// Child 2 is the second channel, the same row as adapter item 2, since the list is at its
		// top.
		View row = list.getChildAt(2);
		// A down at x 10 and an up at x 400 on the same row make a sideways swipe over 390 of the
		// 480 pixels; the box must then receive RunChan 1 with that channel's db_id.
		touch(list, MotionEvent.ACTION_DOWN, 10, row.getTop() + 5);
		touch(list, MotionEvent.ACTION_UP, 400, row.getTop() + 5);
		ChanInfo second = (ChanInfo) list.getAdapter().getItem(2);
		assertNotNull(box.await("RunChan 1 " + second.db_id, 5000));

		// A locked channel opens a PIN dialog instead of playing.
		list.performItemClick(list.getChildAt(locked), locked, locked);
		Dialog pin = ShadowDialog.getLatestDialog();
		TextView refused = (TextView) pin.findViewById(R.id.txt_pwd_err);
		assertEquals(View.GONE, refused.getVisibility());
		((EditText) pin.findViewById(R.id.edt_pwd)).setText("9999");
		// The PIN is judged as soon as it is typed, with no button press: 9999 shows the error and
		// keeps the dialog, and 1234 closes it.
		await(() -> refused.getVisibility() == View.VISIBLE);
		assertEquals("Wrong password", refused.getText().toString());
		assertTrue(pin.isShowing());
		((EditText) pin.findViewById(R.id.edt_pwd)).setText("1234");
		await(() -> !pin.isShowing());
		assertFalse(pin.isShowing());
	}

	@Test
	public void epgListsTheDaysEventsAndBooksARecording() throws Exception {
		openTvList();
		// The guide list is found in the activity that ShadowLocalActivityManager.current holds,
		// not in the TV tab.
		ListView epg = (ListView) ShadowLocalActivityManager.current.findViewById(R.id.epglist);
		// At least 12 entries before reading, so the day's events have loaded.
		await(() -> epg.getAdapter() != null && epg.getAdapter().getCount() >= 12);
		// Events of the channel now playing for day offset 0; the box's first event must head the
		// guide.
		JSONArray events = box.data.epg(box.data.currentDbId(), 0);
		layout(epg);
		EPGInfo first = null;
		// Keeps the first EPGInfo among items of mixed types; items of other types are skipped.
		for (int i = 0; i < epg.getAdapter().getCount(); i++) {
			if (epg.getAdapter().getItem(i) instanceof EPGInfo) {
				first = first == null ? (EPGInfo) epg.getAdapter().getItem(i) : first;
			}
		}
		assertEquals(events.getJSONObject(0).getString("name"), first.name);
		int position = 0;
		// Found by identity, because the click needs the adapter position of that exact object.
		while (epg.getAdapter().getItem(position) != first) {
			position++;
		}
		epg.performItemClick(epg.getChildAt(position), position, position);
		ShadowDialog.getLatestDialog().findViewById(R.id.rec_record_btn).performClick();
		// The record button sends ModifyEpgRec with the event's db_id and 2, and the box then
		// stores sub_flag 2 for that event.
		assertNotNull(box.await("ModifyEpgRec " + first.db_id + " 2", 5000));
		await(() -> box.data.query("select sub_flag from epg where db_id = ?", events.getJSONObject(0).getInt("db_id")).getJSONObject(0).getInt("sub_flag") == 2);
		assertEquals(2, box.data.query("select sub_flag from epg where db_id = ?", events.getJSONObject(0).getInt("db_id")).getJSONObject(0).getInt("sub_flag"));
	}

	@Test
	public void playlistFilteredThenClearedShowsTheWholeList() throws Exception {
		StartTest.start();
		EpgChannelActivity screen = Robolectric.buildActivity(EpgChannelActivity.class).setup().get();
		ListView playlist = (ListView) screen.findViewById(R.id.lv_playlist);
		// Expected counts come from the box: every visible TV channel, and those whose name starts
		// with Sport.
		int all = box.data.query("select name from srv_table where service_type = 1 and skip = 0").length();
		int sport = box.data.query("select name from srv_table where service_type = 1 and skip = 0 and name like 'Sport%'").length();
		await(() -> playlist.getAdapter().getCount() - 2 == all);
		EditText search = (EditText) screen.findViewById(R.id.et_playlist_search);
		// Typed in lower case, yet the filter must still leave exactly the Sport channels.
		search.setText("sport");
		await(() -> playlist.getAdapter().getCount() - 2 == sport);
		// a reload for the box's ChannelDataUpdate, sent on subscribing, may still be under way
		idle();
		// Baseline taken once any pending reload has settled, so a later rise can only come from
		// the layout below.
		long loads = channelLoads();
		// the shrunken list shows its footer; more is loaded only when the user asks
		layout(playlist);
		idle();
		// Laying out the short list puts its footer on screen, and that must not load more
		// channels.
		assertEquals(loads, channelLoads());
		search.setText("");
		await(() -> playlist.getAdapter().getCount() - 2 == all);
		// Clearing the filter must bring back every channel, not only those loaded while the
		// filter was set.
		assertEquals(all, playlist.getAdapter().getCount() - 2);
	}

	@Test
	public void channelManagerRenamesAndReordersAndLiveTvShowsIt() throws Exception {
		ListView tv = openTvList();
		// the manager opens over live TV
		tvTab.pause();
		ChanMgrTVFragment mgr = Robolectric.buildActivity(ChanMgrTVFragment.class).setup().get();
		DragSortListView list = (DragSortListView) mgr.findViewById(R.id.chanlist);
		// More than 20 rows means the manager's channels have loaded.
		await(() -> list.getAdapter().getCount() > 20);
		layout(list);
		// Header rows shift adapter positions, so the first channel sits at position headers.
		int headers = list.getHeaderViewsCount();
		ChanInfo first = (ChanInfo) list.getAdapter().getItem(headers);
		// Requests so far, so the reload caused by the rename can be detected.
		long loads = channelLoads();
		list.getChildAt(headers).findViewById(R.id.rename_btn).performClick();
		Dialog rename = ShadowDialog.getLatestDialog();
		((EditText) rename.findViewById(R.id.name_txt)).setText("Morning News");
		rename.findViewById(R.id.ok_btn).performClick();
		// The new name must reach the box's row for the first channel's db_id.
		await(() -> "Morning News".equals(box.data.channel(first.db_id).getString("name")));
		assertEquals("Morning News", box.data.channel(first.db_id).getString("name"));
		// the box tells of the change: the manager, the last list opened, reloads at once
		await(() -> channelLoads() > loads && list.getAdapter().getCount() > 20);

		ChanInfo moved = (ChanInfo) list.getAdapter().getItem(headers + 1);
		ChanInfo target = (ChanInfo) list.getAdapter().getItem(headers + 3);
		// Item 1 is dragged to place 3, matching the rows read at headers + 1 and headers + 3; the
		// box must then give the moved channel the number the target held.
		list.moveItem(1, 3);
		await(() -> box.data.channel(moved.db_id).getInt("chan_num") == target.chan_num);
		assertEquals(target.chan_num, box.data.channel(moved.db_id).getInt("chan_num"));

		// a reload's rows join the list on the main thread only, never behind its back
		idle();
		long before = channelLoads();
		// Sends the change notice directly, runs what it posted, then waits on wall time alone, up
		// to 15 s, for the reload request while the looper stands still.
		mgr.onDatabaseChanged(true);
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < 750 && channelLoads() == before; i++) {
			Thread.sleep(20);
		}
		// Half a second more lets the reload's answer arrive off the main thread; the list's count
		// must still equal its adapter's, showing the rows were not swapped in unseen.
		Thread.sleep(500);
		assertEquals(list.getCount(), list.getAdapter().getCount());

		// two edits in a row, the box's reload reaching the manager ahead of the first answer
		idle();
		await(() -> list.getAdapter().getCount() > 20);
		layout(list);
		ChanInfo a = (ChanInfo) list.getAdapter().getItem(headers + 4);
		ChanInfo b = (ChanInfo) list.getAdapter().getItem(headers + 6);
		int aLock = a.lock, bLock = b.lock;
		// The notice comes before the two lock clicks, and the looper is not run until the box has
		// stored both locks, so the reload's answer waits ahead of both lock answers.
		mgr.onDatabaseChanged(true);
		list.getChildAt(headers + 4).findViewById(R.id.lock_btn).performClick();
		list.getChildAt(headers + 6).findViewById(R.id.lock_btn).performClick();
		// the main looper waits until both answers are queued behind the reload
		for (int i = 0; i < 750 && (box.data.channel(a.db_id).getInt("lock") == aLock
				|| box.data.channel(b.db_id).getInt("lock") == bLock); i++) {
			Thread.sleep(20);
		}
		Thread.sleep(500);
		// A row for a that is a new object shows the list was rebuilt; each lock must still end
		// flipped, 0 to 1 or 1 to 0.
		await(() -> rowIn(list, a.db_id) != null && rowIn(list, a.db_id) != a && rowIn(list, b.db_id) != null);
		assertEquals(1 - aLock, rowIn(list, a.db_id).lock);
		assertEquals(1 - bLock, rowIn(list, b.db_id).lock);

		// a channel added to a group from its row keeps its mark when the list reloads
		idle();
		await(() -> list.getAdapter().getCount() > 20);
		layout(list);
		ChanInfo c = (ChanInfo) list.getAdapter().getItem(headers + 8);
		assertEquals(0, c.favor);
		// Opens the group popup of four groups; picking position 1 tags the channel, which the box
		// records as tag true at index 1 of its groups.
		list.getChildAt(headers + 8).findViewById(R.id.fav_btn).performClick();
		ListView groups = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.groupgrid);
		await(() -> groups.getAdapter().getCount() == 4);
		groups.performItemClick(null, 1, 1);
		// The rebuilt row, a different object, must still show favor 1 after the reload.
		await(() -> rowIn(list, c.db_id) != null && rowIn(list, c.db_id) != c && rowIn(list, c.db_id).favor == 1);
		assertTrue(box.data.groups(c.db_id).getJSONObject(1).getBoolean("tag"));
		assertEquals(1, rowIn(list, c.db_id).favor);

		// live TV reloads when the app comes back to it
		tvTab.resume();
		// Back on the TV tab, the list reloads and shows the name given in the manager.
		await(() -> nameIn(tv, first.db_id).equals("Morning News"));
		assertEquals("Morning News", nameIn(tv, first.db_id));
	}

	/**
	 * Empty string when the channel is absent, so await conditions can call equals without a null
	 * check.
	 */
	private static String nameIn(ListView list, int dbId) {
		ChanInfo row = rowIn(list, dbId);
		return row == null ? "" : row.name;
	}

	/**
	 * Linear scan by db_id over every adapter item, skipping items that are not ChanInfo; null
	 * when no row matches.
	 */
	private static ChanInfo rowIn(ListView list, int dbId) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof ChanInfo && ((ChanInfo) item).db_id == dbId) {
				return (ChanInfo) item;
			}
		}
		return null;
	}

	@Test
	public void backFromTheChannelListLeavesItReopenable() throws Exception {
		StartTest.start();
		EpgChannelActivity screen = Robolectric.buildActivity(EpgChannelActivity.class).setup().get();
		screen.findViewById(R.id.chanlist_btn).performClick();
		// Back must hide the channel panel without breaking the button that opens it again.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.GONE, screen.findViewById(R.id.channel_view).getVisibility());
		screen.findViewById(R.id.chanlist_btn).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.channel_view).getVisibility());
	}

	@Test
	public void playingChannelJoinsAFavouriteGroup() throws Exception {
		openTvList();
		// The live TV activity opened by openTvList, read through its static field.
		EpgChannelActivity screen = EpgChannelActivity.mInstance;
		int playing = box.data.currentDbId();
		screen.findViewById(R.id.fav_btn).performClick();
		ListView groups = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.groupgrid);
		await(() -> groups.getAdapter().getCount() == 4);
		assertEquals(4, groups.getAdapter().getCount());
		// Picks the fourth group; the box must then tag index 3 of the playing channel's groups.
		groups.performItemClick(null, 3, 3);
		// the box's ChannelDataUpdate reloads the list, whose own toast may follow
		await(() -> ShadowToast.showedToast(screen.getString(R.string.add_chan_group_success)));
		assertTrue(ShadowToast.showedToast(screen.getString(R.string.add_chan_group_success)));
		assertEquals(true, box.data.groups(playing).getJSONObject(3).getBoolean("tag"));
	}

	@Test
	public void searchByNameFindsTheMatchingChannels() throws Exception {
		openTvList();
		EpgChannelActivity screen = EpgChannelActivity.mInstance;
		screen.findViewById(R.id.search_btn).performClick();
		((EditText) screen.findViewById(R.id.txt_search_msg)).setText("news");
		ListView results = (ListView) screen.findViewById(R.id.searchlist);
		// Expected matches span all service types, with news anywhere in the name; each result is
		// also required to start with News.
		JSONArray rows = box.data.query("select name from srv_table where name like '%news%' and skip = 0");
		// Header and footer counts are read from the list itself.
		int extra = results.getHeaderViewsCount() + results.getFooterViewsCount();
		await(() -> results.getAdapter().getCount() - extra == rows.length());
		assertEquals(rows.length(), results.getAdapter().getCount() - extra);
		for (int i = 0; i < rows.length(); i++) {
			assertTrue(((ChanInfo) results.getAdapter().getItem(i + results.getHeaderViewsCount())).name.startsWith("News"));
		}
	}
}
