/*
 * Runs the polling service directly with Robolectric and watches its thread: one test wakes the
 * sleeping thread after publishing a newer subscribed message and waits for the notification, the
 * other checks that two starts share one thread that stops with the service.
 */
package com.evmetix.radar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.evmetix.radar.utils.TestService;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** Job 6: the polling service notifies when a later poll finds newer subscribed messages. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
	@Rule
	public final Host host = new Host();

	@Test
	public void aLaterPollThatFindsANewerMessageNotifies() throws Exception {
		host.subscribe(1);
		// host.start runs the main list's own check first, so the poll counts only messages newer
		// than what that check saw.
		host.start();
		ServiceController<TestService> service = Robolectric.buildService(TestService.class).create().startCommand(0, 1);
		// Read from a private field by reflection so the test can wait on the thread's state and
		// interrupt it.
		Field field = TestService.class.getDeclaredField("pollingThread");
		field.setAccessible(true);
		Thread polling = (Thread) field.get(service.get());
		// TIMED_WAITING means the first poll is done and the thread sleeps; cancelling all
		// notifications then ensures the next one comes from a later poll.
		Host.waitFor(() -> polling.getState() == Thread.State.TIMED_WAITING);
		NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancelAll();
		assertNull(shadowOf(nm).getNotification(R.string.hello));

		host.api.publish(new JSONObject("{id:13,cid:1,introduction:'新品',content:'新品上市',type:1,tag:'1',"
				+ "create_uid:101,create_time:1766000000,start_time:1766000000,expire_time:1830000000,"
				+ "long:121.4739,lat:31.2305,address:'南京东路 12 号',cover:''}"));
		// Interrupting cuts the sleep short, so the next poll runs at once and sees message 13.
		polling.interrupt();
		Host.waitFor(() -> shadowOf(nm).getNotification(R.string.hello) != null);
		Notification notification = shadowOf(nm).getNotification(R.string.hello);
		// counted up to the newest message seen before, 9: only 13
		assertEquals("您有1新消息", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// Destroy and a second interrupt end the thread; the join waits at most 5 seconds so it
		// cannot outlive the test.
		service.destroy();
		polling.interrupt();
		polling.join(5000);
	}

	@Test
	public void startedTwiceItPollsOnOneThreadThatWaitsOfflineAndStopsWithTheService() throws Exception {
		host.start();
		host.offline();
		ServiceController<TestService> service = Robolectric.buildService(TestService.class).create().startCommand(0, 1)
				.startCommand(0, 2);
		List<Thread> pollers = new ArrayList<>();
		// Counting live threads by class name shows the second start did not add a poller.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.isAlive() && thread.getClass().getName().endsWith("TestService$PollingThread")) {
				pollers.add(thread);
			}
		}
		assertEquals(1, pollers.size());
		Thread polling = pollers.get(0);
		// Offline, the thread still reaches its timed sleep; after destroy the join must see it
		// end within 5 seconds.
		Host.waitFor(() -> polling.getState() == Thread.State.TIMED_WAITING);
		service.destroy();
		polling.join(5000);
		assertFalse(polling.isAlive());
	}
}
