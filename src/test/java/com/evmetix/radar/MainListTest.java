/*
 * Covers the launcher and the main list through the Host rule: the launcher's device set-up and
 * registration, paging with each row's more control, reloading with the near button, closing
 * mid-load, the network dropping and returning, the offline list read from the local stores, the
 * tag filter popup and the count of newer subscribed messages. Loads are waited out by polling
 * until the activity's pg dialog field is null, or held and released with Host.hold and
 * Host.release. Results are read from list rows, static Tools fields, the server object's tables,
 * shared preferences, notifications and toasts.
 */
package com.evmetix.radar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.evmetix.radar.info.DetailesInfoActivity;
import com.evmetix.radar.start.LogoActivity;
import com.evmetix.radar.subscribes.SubscribeActivity;
import com.evmetix.radar.utils.CompanyDbAccess;
import com.evmetix.radar.utils.MessageDbAccess;
import com.evmetix.radar.utils.Tools;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1 to 5: the start, the nearby list, the offline cache, the tag filter, the badge. */
@RunWith(RobolectricTestRunner.class)
public class MainListTest {
	@Rule
	public final Host host = new Host();

	private static ListView list(Activity main) {
		return main.findViewById(R.id.main_infoListview);
	}

	/**
	 * Builds the row afresh through the adapter, so it reflects the adapter's current data rather
	 * than a view on screen.
	 */
	private static String title(ListView list, int position) {
		return Host.text(Host.row(list, position), R.id.main_titletxt);
	}

	@Test
	public void startSetsUpTheDeviceRegistersItAndOpensTheMainList() {
		// Built directly rather than through host.start so the launcher instance can be checked
		// for finishing.
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		host.next(MainInfoActivity.class);
		assertTrue(logo.isFinishing());
		assertTrue(LogoActivity.isTurn);
		// Device id and location come from what Host sets before each test: the ANDROID_ID and the
		// network provider's last known location.
		assertEquals(Host.MCODE, Tools.mcode);
		// Tools keeps the coordinates as floats, so they are compared within 1e-4.
		assertEquals(31.2304f, Tools.lat, 1e-4);
		assertEquals(121.4737f, Tools._long, 1e-4);
		// The server records the device's coordinates longitude first, then latitude.
		assertArrayEquals(new double[] { 121.4737, 31.2304 }, host.api.devices.get(Host.MCODE), 1e-3);
	}

	@Test
	public void startWithoutNetworkOpensTheListUnregisteredAndKeepsTheSwitch() {
		// The preference is set false before launch; with no active network the launcher still
		// opens the main list, leaves isTurn false and registers nothing.
		host.app.getSharedPreferences("spLogo", Context.MODE_PRIVATE).edit().putBoolean("set_a_boolean", false).commit();
		host.offline();
		Robolectric.buildActivity(LogoActivity.class).setup();
		host.next(MainInfoActivity.class);
		assertFalse(LogoActivity.isTurn);
		assertTrue(host.api.devices.isEmpty());
	}

	@Test
	public void nearbyListShowsRowsPagesOnMoreAndReloadsOnNear() {
		MainInfoActivity main = host.start().get();
		ListView list = list(main);
		// The first page holds 10 rows; the more control is invisible on row 0 and is pressed on
		// the last row, 9.
		assertEquals(10, list.getAdapter().getCount());
		View first = Host.row(list, 0);
		assertEquals("老街面馆", Host.text(first, R.id.main_titletxt));
		assertEquals("手工面八折", Host.text(first, R.id.main_detailtxt));
		assertEquals("22 米", Host.text(first, R.id.main_distance));
		assertTrue(Host.text(first, R.id.use_time).startsWith("有效期至：2028/01/0"));
		assertEquals(View.INVISIBLE, first.findViewById(R.id.main_more).getVisibility());

		Host.row(list, 9).findViewById(R.id.main_more).performClick();
		Host.waitFor(() -> main.pg == null);
		// One more page adds 2 rows, for 12, and moves pageid2 to 2.
		assertEquals(12, list.getAdapter().getCount());
		assertEquals(2, Tools.pageid2);
		// past the last page nothing is added
		Host.row(list, 11).findViewById(R.id.main_more).performClick();
		Host.waitFor(() -> main.pg == null);
		assertEquals(12, list.getAdapter().getCount());
		// the page steps back once after the empty one, and later pages go forward again
		for (int press = 0; press < 2; press++) {
			Host.row(list, list.getAdapter().getCount() - 1).findViewById(R.id.main_more).performClick();
			Host.waitFor(() -> main.pg == null);
		}
		// After the empty page and these two presses pageid2 ends at 3.
		assertEquals(3, Tools.pageid2);

		// The near button reloads from the first page, so the count drops back to 10 and row 0 is
		// the nearest message again.
		main.findViewById(R.id.main_nearBtn).performClick();
		Host.waitFor(() -> main.pg == null);
		assertEquals(10, list.getAdapter().getCount());
		assertEquals("老街面馆", title(list, 0));
	}

	@Test
	public void closingWhileTheListLoadsDropsItsDialogAndTheLateAnswer() {
		Intent launch = host.launch();
		// Held before setup, so the first list request queues and the progress dialog is still up
		// when the activity is destroyed.
		PausedExecutorService background = Host.hold();
		ActivityController<MainInfoActivity> main = Robolectric.buildActivity(MainInfoActivity.class, launch).setup();
		ProgressDialog loading = main.get().pg;
		main.destroy();
		// Destroying must dismiss the dialog; releasing afterwards delivers the late answer to the
		// destroyed activity, and the test fails if that throws.
		assertFalse(loading.isShowing());
		Host.release(background);
	}

	@Test
	public void theListFollowsTheNetworkWhenItGoesAndComesBack() {
		// The first run is destroyed at once; the active network is saved so it can be restored
		// after host.offline clears it.
		host.start().destroy();
		ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		ActivityController<MainInfoActivity> controller = host.start();
		MainInfoActivity main = controller.get();
		ListView list = list(main);
		// Going offline between pause and resume makes the resume reload from the local cache,
		// which holds 5 messages.
		controller.pause();
		host.offline();
		controller.resume();
		Host.waitFor(() -> main.pg == null);
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("星光影城", title(list, 3));

		// With the saved network back, pressing more on the last cached row loads from the server,
		// bringing the list to 10 with the server's row 9.
		shadowOf(cm).setActiveNetworkInfo(network);
		Host.row(list, 4).findViewById(R.id.main_more).performClick();
		Host.waitFor(() -> main.pg == null);
		assertEquals(10, list.getAdapter().getCount());
		assertEquals("力行健身", title(list, 9));
	}

	@Test
	public void moreWithoutNetworkSaysSo() {
		MainInfoActivity main = host.start().get();
		host.offline();
		Host.row(list(main), 9).findViewById(R.id.main_more).performClick();
		// The network check happens on the click itself, so the toast is there without waiting.
		assertEquals("哇哦！您的网络环境出了点问题哦", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void offlineStartShowsTheFiveCachedMessagesAndOpensTheirDetail() {
		// An online run fills the local store with 5 messages and saves a cover file into the
		// files directory.
		ActivityController<MainInfoActivity> online = host.start();
		online.destroy();
		assertEquals(5, MessageDbAccess.qurey_All_ListItem(host.app).size());
		assertTrue(new File(host.app.getFilesDir(), "e_1.jpg").exists());

		host.offline();
		// the store may hold fewer companies than messages
		CompanyDbAccess.deleteCompany(host.app, "1");
		// Built without the launcher's intent, it reads the local stores; all five messages still
		// show after a company row was deleted.
		MainInfoActivity main = Robolectric.buildActivity(MainInfoActivity.class).setup().get();
		Host.waitFor(() -> main.pg == null);
		ListView list = list(main);
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("老街面馆", title(list, 0));
		assertEquals("星光影城", title(list, 3));

		shadowOf(list).performItemClick(3);
		assertEquals(4, Tools.ISDETAIL);
		DetailesInfoActivity detail = host.follow(DetailesInfoActivity.class);
		View row = Host.row(detail.findViewById(R.id.main_infoListview), 3);
		assertEquals("星光影城", Host.text(row, R.id.detail_titletxt));
		assertEquals("地址： 西藏中路 88 号", Host.text(row, R.id.detail_addresstxt));
		// The opened message's company id, 2, is kept in Tools.cid.
		assertEquals(2, Tools.cid);
		// collecting needs the network
		detail.findViewById(R.id.detail_collectBtn).performClick();
		assertEquals("未联网，您不能收藏！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tagFilterKeepsItemsWithTheTagAndTagSixShowsAll() {
		MainInfoActivity main = host.start().get();
		ListView list = list(main);
		// Position 2 of the tag list keeps the 3 messages with that tag, in list order; position
		// 5, the sixth tag, brings back all 10.
		pickTag(main, 2);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals(Arrays.asList("满 200 减 50", "换季特卖", "会员日"), Arrays.asList(
				Host.text(Host.row(list, 0), R.id.main_detailtxt), Host.text(Host.row(list, 1), R.id.main_detailtxt),
				Host.text(Host.row(list, 2), R.id.main_detailtxt)));
		pickTag(main, 5);
		assertEquals(10, list.getAdapter().getCount());
	}

	static void pickTag(Activity activity, int position) {
		// The tag button differs between the main list and the other screen this helper serves;
		// the popup is the latest one the application shows, and it must close once a tag is
		// picked.
		activity.findViewById(activity instanceof MainInfoActivity ? R.id.class_txt : R.id.collect_classBtn).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView tags = popup.getContentView().findViewById(R.id.huiyuan_history_sppinertime_list);
		shadowOf(tags).performItemClick(position);
		assertFalse(popup.isShowing());
	}

	@Test
	public void newerSubscribedMessagesRaiseTheBadgeAndANotification() {
		// Company 2 is subscribed and the stored mark is set so only one of its messages is newer.
		host.subscribe(2);
		// the last check saw message 6; message 10 of company 2 is new
		host.app.getSharedPreferences("newCount", Context.MODE_PRIVATE).edit().putInt("newCount", 1765000000 + 6 * 3600).commit();
		MainInfoActivity main = host.start().get();
		// Starting the app runs the check: the badge reads 1, the stored mark advances to the
		// 10-hour value, and a notification keyed by R.string.hello reports the count.
		assertEquals("1", Host.text(main.getWindow().getDecorView(), R.id.main_updateinfotxt));
		assertEquals(1765000000 + 10 * 3600, main.getSharedPreferences("newCount", 0).getInt("newCount", 0));
		NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(nm).getNotification(R.string.hello);
		assertEquals("您有1新消息", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// Tapping the badge resets it to 0 and opens the subscriptions screen.
		main.findViewById(R.id.main_updateinfotxt).performClick();
		assertEquals("0", Host.text(main.getWindow().getDecorView(), R.id.main_updateinfotxt));
		host.next(SubscribeActivity.class);
	}

	@Test
	public void noNewerMessagesLeaveTheBadgeAtZero() {
		// The mark is 12 hours past the base, later than company 4's messages, so nothing is
		// counted and no notification is posted.
		host.app.getSharedPreferences("newCount", Context.MODE_PRIVATE).edit().putInt("newCount", 1765000000 + 12 * 3600).commit();
		host.subscribe(4);
		MainInfoActivity main = host.start().get();
		assertEquals("0", Host.text(main.getWindow().getDecorView(), R.id.main_updateinfotxt));
		NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNull(shadowOf(nm).getNotification(R.string.hello));
	}
}
