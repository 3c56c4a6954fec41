package com.evmetix.radar;

import android.view.View;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host: the stand-ins, then the launcher, then the main list as it shows.
 * Run with: mvn -B -q test -Dtest=RadarApp
 */
@RunWith(RobolectricTestRunner.class)
public class RadarApp {
	@Rule
	public final Host host = new Host();

	@Test
	public void run() {
		System.out.println("API stand-in at " + host.api.url());
		MainInfoActivity main = host.start().get();
		ListView list = main.findViewById(R.id.main_infoListview);
		System.out.println("Nearby offers:");
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = Host.row(list, i);
			System.out.println("  " + Host.text(row, R.id.main_titletxt) + " | " + Host.text(row, R.id.main_distance) + " | "
					+ Host.text(row, R.id.use_time) + " | " + Host.text(row, R.id.main_detailtxt));
		}
		System.out.println("New messages badge: " + Host.text(main.getWindow().getDecorView(), R.id.main_updateinfotxt));
	}

}
