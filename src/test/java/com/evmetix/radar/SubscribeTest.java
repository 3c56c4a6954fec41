/*
 * Runs SubscribeActivity and SubManagement against the local API server and store behind the Host
 * rule. Each load is waited on until the activity's pg field is null, and only then are the list
 * rows read. The tests cover paging and opening a detail, having no network, a server that gives
 * no answer, and marking companies to unsubscribe. The unsubscribe requests reach the server only
 * after the screen is left and the held background work is released.
 */
package com.evmetix.radar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.evmetix.radar.entity.Subscribe;
import com.evmetix.radar.info.DetailesInfoActivity;
import com.evmetix.radar.set.SubManagement;
import com.evmetix.radar.subscribes.SubscribeActivity;
import com.evmetix.radar.utils.SubscribeDbAccess;
import com.evmetix.radar.utils.Tools;

import java.util.ArrayList;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowToast;

/** Jobs 7 and 16: the subscribed companies' messages, and subscription management. */
@RunWith(RobolectricTestRunner.class)
public class SubscribeTest {
	@Rule
	public final Host host = new Host();

	@Test
	public void subscribedMessagesPageOnMoreAndOpenTheirDetail() {
		host.subscribe(1, 2, 3, 4);
		host.start();
		SubscribeActivity sub = Robolectric.buildActivity(SubscribeActivity.class).setup().get();
		Host.waitFor(() -> sub.pg == null);
		ListView list = sub.findViewById(R.id.main_infoListview);
		// The first page holds 10 rows.
		assertEquals(10, list.getAdapter().getCount());
		View first = Host.row(list, 0);
		assertEquals("力行健身", Host.text(first, R.id.main_titletxt));
		assertEquals("夜跑团", Host.text(first, R.id.main_detailtxt));
		// The first row hides linear_more; the More button is clicked on row 9, the last row of
		// the first page.
		assertEquals(View.GONE, first.findViewById(R.id.linear_more).getVisibility());

		Host.row(list, 9).findViewById(R.id.main_more).performClick();
		Host.waitFor(() -> sub.pg == null);
		// The second page adds 2 rows (10 + 2 = 12), and Tools.pageid5 records page 2.
		assertEquals(12, list.getAdapter().getCount());
		assertEquals(2, Tools.pageid5);

		// Clicking row 1 sets Tools.ISDETAIL, Tools.mid (11) and Tools.cid (3) before the detail
		// screen opens.
		shadowOf(list).performItemClick(1);
		assertEquals(2, Tools.ISDETAIL);
		assertEquals(11, Tools.mid);
		assertEquals(3, Tools.cid);
		DetailesInfoActivity detail = host.follow(DetailesInfoActivity.class);
		assertEquals("百汇商场", Host.text(Host.row(detail.findViewById(R.id.main_infoListview), 1), R.id.detail_titletxt));

		sub.findViewById(R.id.back).performClick();
		assertTrue(sub.isFinishing());
	}

	@Test
	public void subscribedMessagesWithoutNetworkSaySo() {
		host.start();
		// The network is cut after host.start() and before the activity is built, so its first
		// load meets no network.
		host.offline();
		Robolectric.buildActivity(SubscribeActivity.class).setup();
		assertEquals("哇哦！您的网络环境出了点问题哦", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void managementWithoutAnAnswerShowsNoCompanies() {
		host.start();
		// setList is static, so it outlives one activity; the test gives it a fresh empty list.
		SubManagement.setList = new ArrayList<>();
		// With the server stopped, the load gets no answer, and the screen shows no rows and the
		// "no subscriptions" toast.
		host.api.stop();
		SubManagement management = Robolectric.buildActivity(SubManagement.class).setup().get();
		Host.waitFor(() -> management.pg == null);
		assertEquals(0, ((ListView) management.findViewById(R.id.set_list)).getAdapter().getCount());
		assertEquals("你没有订阅商家信息", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void managementUnsubscribesTheMarkedCompaniesOnLeaving() {
		// Each company is subscribed both on the server and in the local store, so both sides can
		// be checked after leaving.
		host.subscribe(1, 2);
		for (int cid = 1; cid <= 2; cid++) {
			Subscribe row = new Subscribe();
			row.setCid(cid);
			SubscribeDbAccess.insertData(host.app, row);
		}
		host.start();
		ActivityController<SubManagement> controller = Robolectric.buildActivity(SubManagement.class).setup();
		Host.waitFor(() -> controller.get().pg == null);
		ListView list = controller.get().findViewById(R.id.set_list);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("老街面馆", Host.text(Host.row(list, 0), R.id.set_sub_title));
		assertEquals("退订", Host.text(Host.row(list, 0), R.id.set_cancel_sub));

		// marked, then unmarked again
		Host.row(list, 0).findViewById(R.id.set_cancel_sub).performClick();
		// Marking changes the label and shows the success toast at once, yet the server still
		// holds both cids until after leaving.
		assertEquals("订阅", Host.text(Host.row(list, 0), R.id.set_cancel_sub));
		assertEquals("退订成功", ShadowToast.getTextOfLatestToast());
		Host.row(list, 0).findViewById(R.id.set_cancel_sub).performClick();
		assertEquals("退订", Host.text(Host.row(list, 0), R.id.set_cancel_sub));
		// Only the second row, cid 2, is still marked when the screen is left.
		Host.row(list, 1).findViewById(R.id.set_cancel_sub).performClick();

		// Background work is held, so tearing the activity down queues the unsubscribe requests
		// without running them. After release, the server keeps only cid 1, and the local row for
		// cid 2 is gone.
		PausedExecutorService background = Host.hold();
		controller.pause().stop().destroy();
		// leaving doesn't wait for the requests
		assertEquals(Set.of(1, 2), host.api.subscriptions.get(Host.MCODE).keySet());
		Host.release(background);
		assertEquals(Set.of(1), host.api.subscriptions.get(Host.MCODE).keySet());
		assertNotNull(SubscribeDbAccess.qurey_myCollected(host.app, 1));
		assertNull(SubscribeDbAccess.qurey_myCollected(host.app, 2));
	}
}
