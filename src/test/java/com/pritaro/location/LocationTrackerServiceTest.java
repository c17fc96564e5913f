package com.pritaro.location;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.parse.ParseInstallation;
import com.pritaro.BackendTest;
import com.pritaro.BuildConfig;
import com.pritaro.R;
import com.pritaro.activity.LaunchActivity;
import com.pritaro.activity.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

public class LocationTrackerServiceTest extends BackendTest {

	/** The main screen starts tracking; a new position of the device reaches the installation's row on the server. */
	@Test
	public void aNewPositionReachesTheInstallation() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		signUpUser(uniqueEmail(), "secret-1");
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, nextStarted(launch)).setup();

		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(LocationTrackerService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(LocationTrackerService.class, started).create().startCommand(0, 1);
		final Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(10 + Math.random());
		fix.setLongitude(20 + Math.random());
		fix.setAccuracy(10);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);

		awaitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				JSONObject row = installationRow();
				return row.has("lastKnownLocation")
						&& row.getJSONObject("lastKnownLocation").getDouble("latitude") == fix.getLatitude();
			}
		});
		assertEquals(fix.getLongitude(), installationRow().getJSONObject("lastKnownLocation").getDouble("longitude"), 1e-9);
		main.pause().stop().destroy();
	}

	/** This device's installation row as the server holds it, read with the master key. */
	private static JSONObject installationRow() throws Exception {
		String id = ParseInstallation.getCurrentInstallation().getObjectId();
		if (id == null) {
			return new JSONObject();
		}
		HttpURLConnection http = (HttpURLConnection) new URL(RuntimeEnvironment.getApplication().getString(
				R.string.parse_server_url) + "classes/_Installation/" + id).openConnection();
		http.setRequestProperty("X-Parse-Application-Id", BuildConfig.PARSE_APPLICATION_ID);
		http.setRequestProperty("X-Parse-Master-Key", "local-master-key");
		InputStream in = http.getInputStream();
		try {
			return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
		} finally {
			in.close();
		}
	}
}
