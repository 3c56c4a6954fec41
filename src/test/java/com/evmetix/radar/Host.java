package com.evmetix.radar;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.ApiServer;
import standin.CalendarProvider;

/** The host's part of a run: the API and calendar stand-ins, permissions, device id, location. */
public class Host {
	public static final String MCODE = "device-1";
	public final ApiServer api;
	public final CalendarProvider calendar;
	public final Application app = RuntimeEnvironment.getApplication();

	public Host() throws Exception {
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

	/** Runs the main looper, with short sleeps for the background threads, until done holds. */
	public static void waitFor(BooleanSupplier done) {
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		if (!done.getAsBoolean()) {
			throw new AssertionError("timed out");
		}
	}

	/** Waits for the next activity the app starts and brings it up. */
	public <T extends Activity> T follow(Class<T> type) {
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent intent = shadowOf(app).getNextStartedActivity();
		if (!intent.getComponent().getClassName().equals(type.getName())) {
			throw new AssertionError("started " + intent.getComponent());
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	public <T extends Activity> ActivityController<T> open(Class<T> type) {
		return Robolectric.buildActivity(type).setup();
	}

	public void stop() {
		api.stop();
	}
}
