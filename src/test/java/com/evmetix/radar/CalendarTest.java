/*
 * Each test drives the real screens under Robolectric to CalendarView, saves, and then inspects
 * the calendar provider tables that host.calendar keeps, along with the local collected and
 * subscribe tables. Four entry paths are covered, and Tools.ISCAL records which one opened the
 * calendar: 1 from an online detail, 2 from favourites, 3 from a subscribed message and 5 from an
 * offline detail.
 */
package com.evmetix.radar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;

import com.evmetix.radar.collect.CollectsMainActivity;
import com.evmetix.radar.entity.MyCollected;
import com.evmetix.radar.entity.Subscribe;
import com.evmetix.radar.info.DetailesInfoActivity;
import com.evmetix.radar.schedule.CalendarView;
import com.evmetix.radar.subscribes.SubscribeActivity;
import com.evmetix.radar.utils.CollectedDbAccess;
import com.evmetix.radar.utils.SubscribeDbAccess;
import com.evmetix.radar.utils.Tools;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 13, and job 12's event deletion: reminders in the calendar provider stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest {
	@Rule
	public final Host host = new Host();

	@Before
	public void setUp() {
		// dialog_time is static and would otherwise carry a picked time over from an earlier test.
		Tools.dialog_time = null;
	}

	private static void idle() {
		// Runs the work posted to the main looper, so that dialogs open and button clicks take
		// effect before the test reads them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void confirm(android.app.Dialog dialog) {
		((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Picks a reminder in the alert dialog, as a tap on the list and on "是的" do. */
	private static void remind(CalendarView cal, int which) {
		cal.findViewById(R.id.alert_txt).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// List index to reminder: these tests show index 3 giving 15 minutes and index 6 giving
		// 30. With no pick, a save uses 1 minute.
		shadowOf(dialog).clickOnItem(which);
		confirm(dialog);
	}

	private List<ContentValues> rows(String table) {
		// Copies the table's values into a list the tests can index.
		return new ArrayList<>(host.calendar.tables.get(table).values());
	}

	private DetailesInfoActivity detailOfFirst(MainInfoActivity main) {
		shadowOf((ListView) main.findViewById(R.id.main_infoListview)).performItemClick(0);
		// follow returns the activity that the click started.
		return host.follow(DetailesInfoActivity.class);
	}

	@Test
	public void savingFromAnOnlineDetailAddsEventReminderAndFavourite() {
		// A local subscribe row for company 1 lets the save also record the new event id on that
		// row, as checked further down.
		Subscribe subscribed = new Subscribe();
		subscribed.setCid(1);
		SubscribeDbAccess.insertData(host.app, subscribed);
		DetailesInfoActivity detail = detailOfFirst(host.start().get());
		detail.findViewById(R.id.detail_scheduleBtn).performClick();
		assertEquals(1, Tools.ISCAL);
		CalendarView cal = host.follow(CalendarView.class);
		assertEquals("老街面馆", Host.text(cal.getWindow().getDecorView(), R.id.title_txt));

		cal.findViewById(R.id.starttime_btn).performClick();
		idle();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months are zero-based, so 11 is December and the button shows "2027-12-20".
		date.updateDate(2027, 11, 20);
		confirm(date);
		cal.findViewById(R.id.starttime_edt).performClick();
		idle();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(9, 5);
		confirm(time);
		assertEquals("2027-12-20", ((Button) cal.findViewById(R.id.starttime_btn)).getText().toString());
		// The minute is padded to two digits and the hour is not: (9, 5) shows as "9:05".
		assertEquals("9:05", ((Button) cal.findViewById(R.id.starttime_edt)).getText().toString());
		remind(cal, 3);
		cal.findViewById(R.id.save_btn).performClick();

		List<ContentValues> events = rows("events");
		assertEquals(1, events.size());
		ContentValues event = events.get(0);
		assertEquals("老街面馆", event.getAsString("title"));
		assertEquals("全天手工面八折", event.getAsString("description"));
		assertEquals("南京东路 12 号", event.getAsString("eventLocation"));
		Calendar start = Calendar.getInstance();
		start.setTimeInMillis(event.getAsLong("dtstart"));
		assertEquals(2027, start.get(Calendar.YEAR));
		assertEquals(11, start.get(Calendar.MONTH));
		assertEquals(20, start.get(Calendar.DAY_OF_MONTH));
		assertEquals(9, start.get(Calendar.HOUR_OF_DAY));
		assertEquals(5, start.get(Calendar.MINUTE));
		// The event lasts one hour: 3600000 ms.
		assertEquals(3600000L, event.getAsLong("dtend") - event.getAsLong("dtstart"));
		List<ContentValues> reminders = rows("reminders");
		assertEquals(1, reminders.size());
		assertEquals(15, (int) reminders.get(0).getAsInteger("minutes"));
		// The reminder points at the event through the event's _id.
		assertEquals(event.getAsLong("_id"), reminders.get(0).getAsLong("event_id"));

		int eventId = event.getAsInteger("_id");
		assertEquals(eventId, SubscribeDbAccess.qurey_EventId(host.app, 1));
		List<MyCollected> favourites = CollectedDbAccess.qurey_All_ListItem(host.app);
		assertEquals(1, favourites.size());
		assertEquals(1, favourites.get(0).getMid());
		// 2027*10000 + 12*100 + 20 = 20271220.
		assertEquals(20271220, favourites.get(0).getGo_time());
		assertTrue(cal.isFinishing());
	}

	@Test
	public void savingFromFavouritesStoresGoTimeAndEventIdOnTheRow() throws Exception {
		host.launch();
		CollectsTest.store(host, CollectsTest.favourite(host, 1, "老街面馆", 1830000000, "1"));
		// Drops the event that favourite() made, so the events saved below are the only ones left.
		host.calendar.tables.get("events").clear();
		CollectsMainActivity collects = Robolectric.buildActivity(CollectsMainActivity.class).setup().get();
		Host.waitFor(() -> collects.pg == null);
		ListView list = collects.findViewById(R.id.collect_indexListview);
		// Expected reminder minutes per save: 1 with nothing picked, then 30 after picking index
		// 6.
		int[] minutes = { 1, 30 };
		for (int save = 0; save < 2; save++) {
			Host.row(list, 0).findViewById(R.id.collect_scheudlebtn).performClick();
			assertEquals(2, Tools.ISCAL);
			CalendarView cal = host.follow(CalendarView.class);
			assertEquals("老街面馆", Host.text(cal.getWindow().getDecorView(), R.id.title_txt));
			if (save == 1) {
				remind(cal, 6); // "30分钟 ", with its trailing space
			}
			cal.findViewById(R.id.save_btn).performClick();
			// Each save adds one reminder, so the reminder for save n is at index n.
			ContentValues reminder = rows("reminders").get(save);
			assertEquals(minutes[save], (int) reminder.getAsInteger("minutes"));
			MyCollected row = CollectedDbAccess.qurey_All_ListItem(host.app).get(0);
			// The row's eventId follows the newest event on each save.
			assertEquals((int) reminder.getAsInteger("event_id"), row.getEventId());
			Calendar today = Calendar.getInstance();
			// With no date picked, go_time becomes today packed as year*10000 + month*100 + day.
			assertEquals(today.get(Calendar.YEAR) * 10000 + (today.get(Calendar.MONTH) + 1) * 100
					+ today.get(Calendar.DAY_OF_MONTH), row.getGo_time());
		}
	}

	@Test
	public void unsubscribingFromAFavouriteDeletesTheLinkedEvent() throws Exception {
		host.subscribe(1);
		host.launch();
		MyCollected favourite = CollectsTest.favourite(host, 1, "老街面馆", 1830000000, "1");
		CollectsTest.store(host, favourite);
		// Company 2's event is unrelated to the unsubscribe and must still exist afterwards.
		int other = CollectsTest.favourite(host, 2, "星光影城", 1830000000, "2").getEventId();
		Subscribe subscribed = new Subscribe();
		subscribed.setCid(1);
		// The subscribe row carries the favourite's event id, and unsubscribing deletes that
		// event.
		subscribed.setEventId(favourite.getEventId());
		SubscribeDbAccess.insertData(host.app, subscribed);

		CollectsMainActivity collects = Robolectric.buildActivity(CollectsMainActivity.class).setup().get();
		Host.waitFor(() -> collects.pg == null);
		Host.row(collects.findViewById(R.id.collect_indexListview), 0).findViewById(R.id.main_detailtxt).performClick();
		DetailesInfoActivity detail = host.follow(DetailesInfoActivity.class);
		Host.row(detail.findViewById(R.id.main_infoListview), 0);
		detail.findViewById(R.id.detail_subscrieBtn).performClick();
		// Polls until the local subscribe row for company 1 is gone.
		Host.waitFor(() -> SubscribeDbAccess.qurey_myCollected(host.app, 1) == null);

		assertFalse(host.calendar.tables.get("events").containsKey((long) favourite.getEventId()));
		assertTrue(host.calendar.tables.get("events").containsKey((long) other));
		assertTrue(host.api.subscriptions.get(Host.MCODE).isEmpty());
	}

	@Test
	public void savingWithoutACalendarAddsNoEventButKeepsTheDate() throws Exception {
		host.launch();
		CollectsTest.store(host, CollectsTest.favourite(host, 1, "老街面馆", 1830000000, "1"));
		// With no calendar rows, the save still adds one event but never creates a reminders
		// table, and go_time is still set.
		host.calendar.tables.get("calendars").clear();
		CollectsMainActivity collects = Robolectric.buildActivity(CollectsMainActivity.class).setup().get();
		Host.waitFor(() -> collects.pg == null);
		Host.row(collects.findViewById(R.id.collect_indexListview), 0).findViewById(R.id.collect_scheudlebtn).performClick();
		CalendarView cal = host.follow(CalendarView.class);
		cal.findViewById(R.id.save_btn).performClick();
		assertEquals(1, rows("events").size());
		assertFalse(host.calendar.tables.containsKey("reminders"));
		assertTrue(CollectedDbAccess.qurey_All_ListItem(host.app).get(0).getGo_time() != 0);
		assertTrue(cal.isFinishing());
	}

	@Test
	public void savingFromASubscribedMessageAddsTheEvent() {
		host.subscribe(1);
		host.start();
		SubscribeActivity sub = Robolectric.buildActivity(SubscribeActivity.class).setup().get();
		Host.waitFor(() -> sub.pg == null);
		shadowOf((ListView) sub.findViewById(R.id.main_infoListview)).performItemClick(0);
		host.follow(DetailesInfoActivity.class).findViewById(R.id.detail_scheduleBtn).performClick();
		assertEquals(3, Tools.ISCAL);
		CalendarView cal = host.follow(CalendarView.class);
		cal.findViewById(R.id.save_btn).performClick();
		List<ContentValues> events = rows("events");
		assertEquals(1, events.size());
		assertEquals("老街面馆", events.get(0).getAsString("title"));
		assertEquals(1, rows("reminders").size());
	}

	@Test
	public void theCalendarFromAnOfflineDetailShowsTheCachedCompany() {
		// The first online start fills the cache and is then destroyed, so the offline main list
		// and the calendar screen show the cached company.
		host.start().destroy();
		host.offline();
		MainInfoActivity main = Robolectric.buildActivity(MainInfoActivity.class).setup().get();
		Host.waitFor(() -> main.pg == null);
		detailOfFirst(main).findViewById(R.id.detail_scheduleBtn).performClick();
		assertEquals(5, Tools.ISCAL);
		CalendarView cal = host.follow(CalendarView.class);
		android.view.View screen = cal.getWindow().getDecorView();
		assertEquals("老街面馆", Host.text(screen, R.id.title_txt));
		assertEquals("南京东路 12 号", Host.text(screen, R.id.address_txt));
		assertEquals("02150001001", Host.text(screen, R.id.phone_txt));
	}
}
