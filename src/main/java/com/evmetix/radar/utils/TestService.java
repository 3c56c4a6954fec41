/*
 * Android service that, once started, runs one background thread to poll for new messages and
 * raise a notification. Each round checks connectivity, asks the server for the first page of
 * messages and compares the newest create_time with the value from the previous round. When the
 * number has grown, the thread adds the new messages to a running total and posts a notification
 * with sound that opens SubscribeActivity. The volatile flag, set in onCreate and cleared in
 * onDestroy, is the only signal that stops the loop.
 */
package com.evmetix.radar.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.IBinder;

import com.evmetix.radar.MainInfoActivity;
import com.evmetix.radar.R;
import com.evmetix.radar.entity.ListItem;
import com.evmetix.radar.subscribes.SubscribeActivity;

import java.util.ArrayList;

import org.json.JSONException;

public class TestService extends Service {
	/**
	 * Volatile so that the false written by onDestroy on the main thread is seen by the polling
	 * loop.
	 */
	private volatile boolean flag;
	ArrayList<ListItem> mainList;
	/**
	 * Set in onCreate and used by the polling thread to post notifications.
	 */
	public static NotificationManager nm;
	/**
	 * Running total of new messages shown in the notification text; it is reset to 0 in onCreate
	 * and onDestroy.
	 */
	int news;
	int k;
	int number;

	private PollingThread pollingThread;

	public class LocalBinder extends Binder {
		public TestService geTestService() {
			return TestService.this;
		}
	}

	// Polls messages of collected companies every three minutes and notifies about new ones
	class PollingThread extends Thread {
		/**
		 * The baseline starts from the value saved under newCount, or 0 if none is saved.
		 */
		int oldCount = MainInfoActivity.getNewCount.getInt("newCount", 0);
		int newCount = 0;
		/**
		 * Stays 0 through the first round, so the first fetch only sets the baseline and never
		 * raises a notification.
		 */
		int count = 0;
		ArrayList<ListItem> newList;

		public void run() {
			while (flag) {
				ConnectivityManager cwjManager = (ConnectivityManager) TestService.this
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = cwjManager.getActiveNetworkInfo();
				if (info != null && info.isAvailable()) {
					try {
						String recode;
						// Resets the shared page field so that every poll asks for page 1.
						Tools.pageid5 = 1;
						try {
							recode = MyHttpPost._httpPost(Tools.type[5], 1);
							if (recode != null) {
								// A null reply leaves newList holding the previous round's
								// messages.
								newList = JsonParse.parseMessage(recode);
							}
							if (newList != null && newList.size() != 0) {
								// Treats the first message's create_time as the newest one.
								newCount = newList.get(0).getCreate_time();
							}
							int j = newCount - oldCount;
							if (j > 0 && count != 0) {
								// Counted up to the message seen newest last time; all of them
								// when none is that old.
								number = newList.size();
								// Example: oldCount 100 and create_times 130, 120, 100, 90 give
								// number 2, because the scan stops at index 2.
								for (int i = 0; i < newList.size(); i++) {
									if (newList.get(i).getCreate_time() <= oldCount) {
										number = i;
										break;
									}
								}
								news = news + number;
								long when = System.currentTimeMillis();
								Notification notification = new Notification(
										R.drawable.ic_launcher, "新消息提示", when);
								PendingIntent cPendingIntent = PendingIntent
										.getActivity(
												TestService.this,
												0,
												new Intent(
														TestService.this,
														SubscribeActivity.class),
												0);
								notification.setLatestEventInfo(
										TestService.this, "消息提示", "您有"
												+ news + "新消息",
										cPendingIntent);
								notification.defaults |= Notification.DEFAULT_SOUND;
								// Every post reuses the id R.string.hello, so each new
								// notification replaces the one before it.
								nm.notify(R.string.hello, notification);
							}
							// The baseline moves forward every round, even when nothing new
							// arrived.
							oldCount = newCount;
							count = 1;
							// An interrupt from onDestroy ends this sleep early; the loop then
							// sees that flag is false and exits.
							sleep(180000);
						} catch (InterruptedException e) {
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// No network: wait the same three minutes before looking again.
					try {
						sleep(180000);
					} catch (InterruptedException e) {
					}
				}
			}

		}

	}

	@Override
	public void onCreate() {
		flag = true;
		news = 0;
		number = 0;
		nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so clients cannot bind to this service; it only runs when started.
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// One polling thread per service, however often it is started.
		if (pollingThread != null && pollingThread.isAlive())
			return;
		pollingThread = new PollingThread();
		pollingThread.start();
	}

	@Override
	public void onDestroy() {
		news = 0;
		number = 0;
		// Clears the flag before interrupting, so the thread, once woken from its sleep, leaves
		// the loop instead of polling again.
		flag = false;
		if (pollingThread != null)
			pollingThread.interrupt();
	}
}
