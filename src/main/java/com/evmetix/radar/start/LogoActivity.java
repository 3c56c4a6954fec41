package com.evmetix.radar.start;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Window;

import com.evmetix.radar.MainInfoActivity;
import com.evmetix.radar.R;
import com.evmetix.radar.utils.MyHttpPost;
import com.evmetix.radar.utils.Tools;

import org.json.JSONException;

/**
 * Launcher. Reads the settings, the device id and the last known location into Tools, registers
 * the device when a network is there, then opens the main list and finishes.
 */
public class LogoActivity extends Activity {

	// The settings that SettingActivity writes and the other screens read.
	public static SharedPreferences spLogo;
	// "Receive messages": while true, MainInfoActivity keeps the polling service running.
	public static boolean isTurn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.logo);

		spLogo = getSharedPreferences("spLogo", Activity.MODE_PRIVATE);
		isTurn = spLogo.getBoolean("set_a_boolean", true);
		Tools.mcode = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Location location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (location != null) {
			Tools.lat = (float) location.getLatitude();
			Tools._long = (float) location.getLongitude();
		}

		ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cwjManager.getActiveNetworkInfo();
		if (info != null && info.isAvailable()) {
			new RegisterTask().execute();
		} else {
			openMain();
		}
	}

	private void openMain() {
		startActivity(new Intent(LogoActivity.this, MainInfoActivity.class));
		finish();
	}

	// Registers the device (type 1) off the main thread, then opens the main list.
	class RegisterTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			try {
				return MyHttpPost._httpPost(Tools.type[1], 1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			openMain();
		}
	}
}
