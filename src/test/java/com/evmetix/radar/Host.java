package com.evmetix.radar;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evmetix.radar.start.LogoActivity;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.ApiServer;
import standin.CalendarProvider;

/**
 * The host's part of a run, as a rule around each test: the API and calendar stand-ins, the
 * permissions, the device id and the last known location.
 */
public class Host extends ExternalResource {
	public static final String MCODE = "device-1";
	public ApiServer api;
	public CalendarProvider calendar;
	public Application app;

	@Override
	protected void before() throws Exception {
		app = RuntimeEnvironment.getApplication();
		api = new ApiServer(new File("stubs/radar-data.json"));
		System.setProperty("radar.api.url", api.url());
		calendar = Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CALL_PHONE,
				Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, MCODE);
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(31.2304);
		here.setLongitude(121.4737);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
	}

	@Override
	protected void after() {
		api.stop();
	}

	/** Runs the main looper, with short sleeps for the background threads, until done holds. */
	public static void waitFor(BooleanSupplier done) {
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("timed out");
	}

	/** Holds the app's background tasks from now on, until the test releases them. */
	public static PausedExecutorService hold() {
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		return background;
	}

	/** Runs the held background tasks and then what they hand to the main thread. */
	public static void release(PausedExecutorService background) {
		background.runAll();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the app from its launcher and waits for the main list it opens. */
	public ActivityController<MainInfoActivity> start() {
		ActivityController<MainInfoActivity> main = Robolectric.buildActivity(MainInfoActivity.class, launch());
		main.setup();
		// the list is in, and the new-message check has passed the polling service on
		waitFor(() -> main.get().pg == null && shadowOf(app).getNextStoppedService() != null);
		return main;
	}

	/** Runs the launcher and returns the intent it opens the main list with. */
	public Intent launch() {
		Robolectric.buildActivity(LogoActivity.class).setup();
		return next(MainInfoActivity.class);
	}

	/** Waits for the next activity the app starts and returns its intent. */
	public Intent next(Class<? extends Activity> type) {
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent intent = shadowOf(app).getNextStartedActivity();
		if (!intent.getComponent().getClassName().equals(type.getName())) {
			throw new AssertionError("started " + intent.getComponent());
		}
		return intent;
	}

	/** Waits for the next activity the app starts and brings it up. */
	public <T extends Activity> T follow(Class<T> type) {
		return Robolectric.buildActivity(type, next(type)).setup().get();
	}

	public static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Row position of an adapter view as the list would show it. */
	public static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** Subscribes the device to these companies on the server, in this order. */
	public void subscribe(int... cids) {
		Map<Integer, Integer> mine = new LinkedHashMap<>();
		for (int cid : cids) {
			mine.put(cid, 0);
		}
		api.subscriptions.put(MCODE, mine);
	}

	public void offline() {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

}
