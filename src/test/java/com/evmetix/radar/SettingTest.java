/*
 * Drives SettingActivity under Robolectric through one long test. It flips two switches, checks
 * the background drawable and the values stored once the activity pauses, then clicks three
 * buttons and two links. Each button's click is checked against the screen it should open, and
 * each link's click against the view intent it starts. host.launch() runs before the test, and
 * every step uses the same activity, so each step starts from the state the earlier ones left.
 */
package com.evmetix.radar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.evmetix.radar.collect.CollectsMainActivity;
import com.evmetix.radar.set.SettingActivity;
import com.evmetix.radar.set.SubManagement;
import com.evmetix.radar.start.LogoActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 15: the two switches, the screen buttons and the two links. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {
	@Rule
	public final Host host = new Host();

	@Before
	public void setUp() {
		host.launch();
	}

	@Test
	public void switchesAreKeptOnPauseAndButtonsOpenTheirScreens() {
		ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
		SettingActivity set = controller.get();
		// One click on each switch; the assertions below expect both to end up false.
		set.findViewById(R.id.set_on).performClick();
		set.findViewById(R.id.set_a).performClick();
		// getCreatedFromResId tells which resource the shadow drawable was built from, so this
		// checks that set_on now shows set_deleteoff.
		assertEquals(R.drawable.set_deleteoff, shadowOf(set.findViewById(R.id.set_on).getBackground()).getCreatedFromResId());
		controller.pause();
		// The default passed to getBoolean is true, so a key that pause() never wrote would fail
		// assertFalse just as a stored true would.
		assertFalse(LogoActivity.spLogo.getBoolean("set_del_boolean", true));
		assertFalse(LogoActivity.spLogo.getBoolean("set_a_boolean", true));

		set.findViewById(R.id.detail_collectBtn).performClick();
		host.next(CollectsMainActivity.class);
		set.findViewById(R.id.detail_scheduleBtn).performClick();
		host.next(MainInfoActivity.class);
		set.findViewById(R.id.set_sub).performClick();
		host.next(SubManagement.class);
		set.findViewById(R.id.sina).performClick();
		// The links start a view intent rather than one of the app's screens, so the test inspects
		// the started intent's action and data directly.
		Intent sina = shadowOf(host.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sina.getAction());
		assertEquals("http://weibo.example/u/1000000001", sina.getDataString());
		set.findViewById(R.id.renren).performClick();
		assertEquals("http://renren.example/1000000002", shadowOf(host.app).getNextStartedActivity().getDataString());
	}
}
