/*
 * Drives a message's detail screen through the Host rule: each test starts the app, taps a row of
 * the main list, then brings up the detail activity that tap started and works its rows and
 * buttons. Background work is either held with Host.hold and run with Host.release, so a test can
 * check the state before and after, or waited on with Host.waitFor. Results are read back from the
 * API server object's tables, the local stores, the started intents, the log and the toasts.
 */
package com.evmetix.radar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.evmetix.radar.entity.MyCollected;
import com.evmetix.radar.info.DetailesInfoActivity;
import com.evmetix.radar.utils.CollectedDbAccess;
import com.evmetix.radar.utils.SubscribeDbAccess;
import com.evmetix.radar.utils.Tools;

import java.io.File;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 8 to 12: a message's detail, calling, sharing, favouriting and subscribing. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {
	@Rule
	public final Host host = new Host();
	/**
	 * Set by openFirst or by a test itself, so the share, collect and subscribe tests can reach
	 * the detail activity's own buttons.
	 */
	private DetailesInfoActivity detail;

	/** Opens the nearest message's detail from the main list, as a tap does. */
	private View openFirst() {
		// Tapping position 0 pairs with reading row 0 of the detail list; the detail list keeps
		// the main list's positions, as the calling test reads row 9 after tapping 9.
		MainInfoActivity main = host.start().get();
		shadowOf((ListView) main.findViewById(R.id.main_infoListview)).performItemClick(0);
		detail = host.follow(DetailesInfoActivity.class);
		return Host.row(detail.findViewById(R.id.main_infoListview), 0);
	}

	@Test
	public void detailShowsTheChosenMessageAndCountsTheView() {
		MainInfoActivity main = host.start().get();
		// Held before the tap, so the view-count request queues on the paused executor; holding
		// after the tap would let it run and the null check below would fail.
		PausedExecutorService background = Host.hold();
		shadowOf((ListView) main.findViewById(R.id.main_infoListview)).performItemClick(0);
		// the view is counted off the main thread
		assertNull(host.api.viewTimes.get(1));
		Host.release(background);
		// Message 1's count goes from absent to 1 only once the held task has run and release has
		// idled the main looper.
		assertEquals(1, (int) host.api.viewTimes.get(1));
		detail = host.follow(DetailesInfoActivity.class);
		ListView list = detail.findViewById(R.id.main_infoListview);
		View row = Host.row(list, 0);
		// Set from the tapped position: 0 here gives 1, and tapping position 3 in the offline test
		// gives 4.
		assertEquals(1, Tools.ISDETAIL);
		assertEquals("老街面馆", Host.text(row, R.id.detail_titletxt));
		assertEquals("手工面八折", Host.text(row, R.id.detail_synopsistxt));
		assertEquals("全天手工面八折", Host.text(row, R.id.detail_detailtxt));
		// Only the prefix is compared, so the rest of the expiry date is left unchecked.
		assertTrue(Host.text(row, R.id.detail_datetxt).startsWith("有效期至： 01/0"));
		assertEquals("地址： 南京东路 12 号", Host.text(row, R.id.detail_addresstxt));
		assertEquals("电话： 02150001001", Host.text(row, R.id.detail_phonetxt));
		assertEquals("商家介绍\n三十年的手工面", Host.text(row, R.id.detail_com_introductiontxt));
		View other = Host.row(list, 1);
		// Row 1 is not the tapped message, so both detail sections are hidden on a freshly built
		// row.
		assertEquals(View.GONE, other.findViewById(R.id.detail_layout1).getVisibility());
		assertEquals(View.GONE, other.findViewById(R.id.detail_layout2).getVisibility());
		// the hidden row, recycled for the chosen message, shows it
		View recycled = list.getAdapter().getView(0, other, list);
		// Passes only if getView sets both sections back to VISIBLE for the chosen row, since the
		// reused view arrives with them GONE.
		assertEquals(View.VISIBLE, recycled.findViewById(R.id.detail_layout1).getVisibility());
		assertEquals(View.VISIBLE, recycled.findViewById(R.id.detail_layout2).getVisibility());
		assertEquals("老街面馆", Host.text(recycled, R.id.detail_titletxt));
	}

	/** Taps a detail row's phone and says yes to the question. */
	static void call(View row) {
		row.findViewById(R.id.d_P_linear).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void callingAsksThenDialsTheCompanyAsItsNumberIsWritten() {
		MainInfoActivity main = host.start().get();
		// 力行健身's number has its area code's zero, a dash and a space
		shadowOf((ListView) main.findViewById(R.id.main_infoListview)).performItemClick(9);
		detail = host.follow(DetailesInfoActivity.class);
		call(Host.row(detail.findViewById(R.id.main_infoListview), 9));
		// ACTION_CALL places the call directly, which relies on the CALL_PHONE permission Host
		// grants before each test.
		Intent call = shadowOf(host.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// No digits are stripped or reformatted on the way into the tel URI.
		assertEquals("tel:021-5000 1004", call.getData().toString());
	}

	@Test
	public void shareSendsTheTextToSinaRenrenAndSms() {
		openFirst();
		// The expected text is a fixed prefix, then the first message's title and synopsis joined
		// by a plus sign, then a fixed suffix.
		String text = "通过#校园情报员#分享了：老街面馆+手工面八折http://www.campus-scout.example";
		// The share dialog is reopened on each pass because picking an item closes it; items 0, 1
		// and 2 go in that order to the two logged services and to SMS.
		for (int which = 0; which < 3; which++) {
			detail.findViewById(R.id.detail_shareBtn).performClick();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			shadowOf(dialog).clickOnItem(which);
		}
		// The first two choices leave log lines under this tag, each a short service code followed
		// by the shared text; the third starts an activity instead.
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("UMSnsService");
		assertEquals("SINA: " + text, logs.get(0).msg);
		assertEquals("RENR: " + text, logs.get(1).msg);
		Intent sms = shadowOf(host.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertEquals(text, sms.getStringExtra("sms_body"));
	}

	@Test
	public void collectStoresTheMessageAndItsCoverOnce() {
		openFirst();
		Button collect = detail.findViewById(R.id.detail_collectBtn);
		// The first click stores one row for message 1 with its company name, cover file name and
		// phone, writes the cover image into the app's files directory and relabels the button.
		collect.performClick();
		List<MyCollected> rows = CollectedDbAccess.qurey_All_ListItem(host.app);
		assertEquals(1, rows.size());
		assertEquals(1, rows.get(0).getMid());
		assertEquals("老街面馆", rows.get(0).getCom_name());
		assertEquals("c_1.jpg", rows.get(0).getCover());
		assertEquals("02150001001", rows.get(0).getCom_phone());
		assertTrue(new File(host.app.getFilesDir(), "c_1.jpg").length() > 0);
		assertEquals("已收藏", collect.getText().toString());

		// A second click on the same message only shows a toast; the store still holds one row, so
		// a duplicate is refused.
		collect.performClick();
		assertEquals("该消息已收藏！", ShadowToast.getTextOfLatestToast());
		assertEquals(1, CollectedDbAccess.qurey_All_ListItem(host.app).size());
	}

	@Test
	public void subscribeAndUnsubscribeChangeServerTableAndLabel() {
		openFirst();
		Button subscribe = detail.findViewById(R.id.detail_subscrieBtn);
		assertEquals("订阅", subscribe.getText().toString());
		// Held before the click, so right after it the server table has no entry 1 yet.
		PausedExecutorService background = Host.hold();
		subscribe.performClick();
		// the requests go out off the main thread
		assertFalse(host.api.subscriptions.get(Host.MCODE).containsKey(1));
		Host.release(background);
		// After release the server holds entry 1, the local store has a row for it and the label
		// flips to the unsubscribe text.
		assertTrue(host.api.subscriptions.get(Host.MCODE).containsKey(1));
		assertNotNull(SubscribeDbAccess.qurey_myCollected(host.app, 1));
		assertEquals("退订", subscribe.getText().toString());

		subscribe.performClick();
		// The label still reads unsubscribe while the request is held, so it changes only after
		// the request completes, not on the click.
		assertEquals("退订", subscribe.getText().toString());
		// The executor set by hold is still in place, so the unsubscribe request was queued on it
		// as well.
		Host.release(background);
		assertTrue(host.api.subscriptions.get(Host.MCODE).isEmpty());
		assertNull(SubscribeDbAccess.qurey_myCollected(host.app, 1));
		assertEquals("订阅", subscribe.getText().toString());
	}

	@Test
	@Config(qualifiers = "w480dp-h800dp")
	public void wideScreensGetTheLongSubscribeLabels() {
		openFirst();
		Button subscribe = detail.findViewById(R.id.detail_subscrieBtn);
		assertEquals("订阅商家", subscribe.getText().toString());
		subscribe.performClick();
		Host.waitFor(() -> subscribe.getText().toString().equals("取消订阅"));
	}
}
