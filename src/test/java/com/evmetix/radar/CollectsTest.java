/*
 * Drives CollectsMainActivity over the collected table. favourite() builds a row with its own
 * calendar event, store() inserts it and writes its cover file, and open() waits until pg is null.
 * The tests cover pruning of expired rows under set_del_boolean, deletion in edit mode, sorting on
 * refresh, the tag filter, reloading on resume, clearing a schedule, and opening details and
 * calling from them.
 */
package com.evmetix.radar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.evmetix.radar.collect.CollectsMainActivity;
import com.evmetix.radar.entity.MyCollected;
import com.evmetix.radar.info.DetailesInfoActivity;
import com.evmetix.radar.utils.CollectedDbAccess;
import com.evmetix.radar.utils.Tools;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowToast;

/** Job 14 and the tag filter on favourites: the favourites screen over the collected table. */
@RunWith(RobolectricTestRunner.class)
public class CollectsTest {
	/**
	 * The calendar provider's events URI, which host.calendar answers.
	 */
	static final Uri EVENTS = Uri.parse("content://com.android.calendar/events");
	@Rule
	public final Host host = new Host();

	@Before
	public void setUp() {
		host.launch();
	}

	/** Stores a favourite as the detail screen does, with a calendar event of its own. */
	static MyCollected favourite(Host host, int mid, String name, int expire, String tag) {
		MyCollected row = new MyCollected();
		row.setMid(mid);
		row.setCid(mid);
		row.setCom_name(name);
		row.setIntroduction("offer " + mid);
		row.setTag(tag);
		row.setExpire_time(expire);
		row.setCover("c_" + mid + ".jpg");
		// Example: mid 1 gives "02150001001", the number CalendarTest expects on the offline
		// calendar screen.
		row.setCom_phone("0215000100" + mid);
		ContentValues event = new ContentValues();
		event.put("calendar_id", 1);
		event.put("title", name);
		// The new event's id is the last path segment of the returned URI, narrowed to int.
		row.setEventId((int) Long.parseLong(host.calendar.insert(EVENTS, event).getLastPathSegment()));
		return row;
	}

	static void store(Host host, MyCollected row) throws Exception {
		CollectedDbAccess.insertData(host.app, row);
		try (FileOutputStream cover = host.app.openFileOutput(row.getCover(), Context.MODE_PRIVATE)) {
			// One byte is enough for the file to exist, so the delete test can check that it is
			// removed.
			cover.write(1);
		}
	}

	private CollectsMainActivity open() {
		CollectsMainActivity collects = Robolectric.buildActivity(CollectsMainActivity.class).setup().get();
		Host.waitFor(() -> collects.pg == null);
		return collects;
	}

	private static ListView list(CollectsMainActivity collects) {
		return collects.findViewById(R.id.collect_indexListview);
	}

	private boolean hasEvent(int id) {
		return host.calendar.tables.get("events").containsKey((long) id);
	}

	@Test
	public void expiredFavouritesGoAndDeleteRemovesRowCoverAndEvent() throws Exception {
		// Expiry times are in seconds. The test expects the smaller value, 1600000000, to be
		// pruned as expired on opening and 1830000000 to be kept.
		MyCollected kept = favourite(host, 1, "老街面馆", 1830000000, "1");
		MyCollected expired = favourite(host, 2, "星光影城", 1600000000, "2");
		store(host, kept);
		store(host, expired);
		CollectsMainActivity collects = open();
		ListView list = list(collects);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("老街面馆", Host.text(Host.row(list, 0), R.id.main_titletxt));
		assertEquals(1, CollectedDbAccess.qurey_All_ListItem(host.app).size());
		assertFalse(hasEvent(expired.getEventId()));

		// The delete button stays invisible until the edit button is pressed.
		assertEquals(View.INVISIBLE, Host.row(list, 0).findViewById(R.id.collect_deletebtn).getVisibility());
		collects.findViewById(R.id.collect_editbtn).performClick();
		View delete = Host.row(list, 0).findViewById(R.id.collect_deletebtn);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		assertEquals(0, list.getAdapter().getCount());
		// With no rows left, the query returns null rather than an empty list.
		assertEquals(null, CollectedDbAccess.qurey_All_ListItem(host.app));
		assertFalse(new File(host.app.getFilesDir(), "c_1.jpg").exists());
		assertFalse(hasEvent(kept.getEventId()));
	}

	@Test
	public void expiredFavouritesStayWhileTheSettingIsOff() throws Exception {
		// commit writes the setting synchronously, so the screen reads false when it opens and
		// prunes nothing.
		host.app.getSharedPreferences("spLogo", Context.MODE_PRIVATE).edit().putBoolean("set_del_boolean", false).commit();
		MyCollected expired = favourite(host, 2, "星光影城", 1600000000, "2");
		store(host, expired);
		assertEquals(1, list(open()).getAdapter().getCount());
		assertEquals(1, CollectedDbAccess.qurey_All_ListItem(host.app).size());
		assertTrue(hasEvent(expired.getEventId()));
	}

	@Test
	public void refreshSortsByExpiryAndTheTagFilterNarrows() throws Exception {
		store(host, favourite(host, 1, "老街面馆", 1830000000, "1,3"));
		store(host, favourite(host, 2, "星光影城", 1820000000, "2"));
		CollectsMainActivity collects = open();
		ListView list = list(collects);
		assertEquals("老街面馆", Host.text(Host.row(list, 0), R.id.main_titletxt));
		// Refresh sorts by expiry ascending: 1820000000 comes before 1830000000, so 星光影城 moves to
		// the top.
		collects.findViewById(R.id.collect_refreshBtn).performClick();
		Host.waitFor(() -> collects.pg == null);
		assertEquals("星光影城", Host.text(Host.row(list, 0), R.id.main_titletxt));

		// The filter entry at index 2 leaves only 老街面馆, whose tag list is "1,3".
		MainListTest.pickTag(collects, 2);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("老街面馆", Host.text(Host.row(list, 0), R.id.main_titletxt));
		// deleted while filtered, it is gone from the whole list too
		collects.findViewById(R.id.collect_editbtn).performClick();
		Host.row(list, 0).findViewById(R.id.collect_deletebtn).performClick();
		// After the deletion, the entry at index 5 shows only 星光影城, so the row deleted under the
		// filter is gone from the full list too.
		MainListTest.pickTag(collects, 5);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("星光影城", Host.text(Host.row(list, 0), R.id.main_titletxt));
	}

	@Test
	public void returningReloadsOnceAndShowsWhatIsLeft() throws Exception {
		store(host, favourite(host, 1, "老街面馆", 1830000000, "1"));
		// Holds background work, so the first load is still pending while the screen pauses and
		// resumes. release then runs the held work.
		PausedExecutorService background = Host.hold();
		ActivityController<CollectsMainActivity> controller = Robolectric.buildActivity(CollectsMainActivity.class).setup();
		ProgressDialog loading = controller.get().pg;
		// paused and back while the first load still runs
		controller.pause().resume();
		Host.release(background);
		// The first load's dialog is closed, and the list shows the single favourite once.
		assertFalse(loading.isShowing());
		ListView list = list(controller.get());
		assertEquals(1, list.getAdapter().getCount());

		// the last favourite goes elsewhere meanwhile
		controller.pause();
		CollectedDbAccess.deleteCollect(host.app, "1");
		controller.resume();
		Host.release(background);
		assertEquals(0, list.getAdapter().getCount());
		assertEquals("你还没有收藏哦", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void notGoingClearsTheScheduleAndItsEvent() throws Exception {
		MyCollected row = favourite(host, 1, "老街面馆", 1830000000, "1");
		// 20271220 is shown as "日程:12/20", and the schedule button stays hidden while a date is
		// set.
		row.setGo_time(20271220);
		store(host, row);
		View item = Host.row(list(open()), 0);
		assertEquals("日程:12/20", Host.text(item, R.id.gotxt));
		assertEquals(View.GONE, item.findViewById(R.id.collect_scheudlebtn).getVisibility());
		item.findViewById(R.id.notgotxt).performClick();
		assertEquals(View.VISIBLE, item.findViewById(R.id.collect_scheudlebtn).getVisibility());
		// "Not going" resets go_time to 0, shows the schedule button again and deletes the linked
		// event.
		assertEquals(0, CollectedDbAccess.qurey_All_ListItem(host.app).get(0).getGo_time());
		assertFalse(hasEvent(row.getEventId()));
	}

	@Test
	public void aFavouriteOpensItsDetailAndCallsItsNumberOrSaysThereIsNone() throws Exception {
		MyCollected row = favourite(host, 1, "老街面馆", 1830000000, "1");
		row.setCom_phone(null);
		store(host, row);
		row = favourite(host, 2, "星光影城", 1830000000, "2");
		row.setCom_phone("021-5000 1002");
		store(host, row);
		CollectsMainActivity collects = open();
		Host.row(list(collects), 0).findViewById(R.id.main_detailtxt).performClick();
		// ISDETAIL 3 marks a detail screen opened from favourites.
		assertEquals(3, Tools.ISDETAIL);
		DetailesInfoActivity detail = host.follow(DetailesInfoActivity.class);
		View item = Host.row(detail.findViewById(R.id.main_infoListview), 0);
		assertEquals("老街面馆", Host.text(item, R.id.detail_titletxt));
		DetailTest.call(item);
		assertEquals("目前没有获取到电话号码！", ShadowToast.getTextOfLatestToast());

		Host.row(list(collects), 1).findViewById(R.id.main_detailtxt).performClick();
		detail = host.follow(DetailesInfoActivity.class);
		// The second favourite's detail is at row 1. Its number is dialled as a tel: URI exactly
		// as stored, dash and space included.
		DetailTest.call(Host.row(detail.findViewById(R.id.main_infoListview), 1));
		assertEquals("tel:021-5000 1002", shadowOf(host.app).getNextStartedActivity().getDataString());
	}
}
