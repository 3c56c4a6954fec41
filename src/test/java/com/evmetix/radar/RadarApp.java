package com.evmetix.radar;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evmetix.radar.start.LogoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host: the stand-ins, then the launcher, then the main list as it shows.
 * Run with: mvn -B -q test -Dtest=RadarApp
 */
@RunWith(RobolectricTestRunner.class)
public class RadarApp {
	@Test
	public void run() throws Exception {
		Host host = new Host();
		System.out.println("API stand-in at " + host.api.url());
		Robolectric.buildActivity(LogoActivity.class).setup();
		MainInfoActivity main = host.follow(MainInfoActivity.class);
		ListView list = main.findViewById(R.id.main_infoListview);
		Host.waitFor(() -> list.getAdapter().getCount() > 0);
		System.out.println("Nearby offers:");
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			System.out.println("  " + text(row, R.id.main_titletxt) + " | " + text(row, R.id.main_distance) + " | "
					+ text(row, R.id.use_time) + " | " + text(row, R.id.main_detailtxt));
		}
		System.out.println("New messages badge: " + text(main.getWindow().getDecorView(), R.id.main_updateinfotxt));
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
