/*
 * Checks that the main screen starts the location tracking service, and that a device position
 * reaches the installation's row on the server. The service is built from the started intent and
 * given two start commands. A random position is then set, and the test polls the installation row
 * until it has that latitude. After the service is destroyed, a further move must leave the local
 * installation's stored latitude as it was.
 */
package com.pritaro.location;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;

import com.parse.ParseInstallation;
import com.pritaro.BackendTest;
import com.pritaro.activity.LaunchActivity;
import com.pritaro.activity.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.concurrent.Callable;

public class LocationTrackerServiceTest extends BackendTest {

	/**
	 * The main screen starts tracking; a new position of the device reaches the installation's row on the server.
	 * Started twice and then stopped, tracking takes no later position.
	 */
	@Test
	public void aNewPositionReachesTheInstallation() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		signUpUser(uniqueEmail(), "secret-1");
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, nextStarted(launch)).setup();

		// The main screen's start must have asked for the tracking service; its intent is reused
		// to build the service.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(LocationTrackerService.class.getName(), started.getComponent().getClassName());
		// Two start commands with ids 1 and 2 check that a repeated start does not break tracking.
		ServiceController<LocationTrackerService> service = Robolectric.buildService(LocationTrackerService.class, started)
				.create().startCommand(0, 1).startCommand(0, 2);
		// The random offsets make a value left on the row by an earlier run unlikely to match this
		// fix.
		final Location fix = deviceAt(10 + Math.random(), 20 + Math.random());

		awaitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				JSONObject row = installationRow();
				// Exact equality is used because the same double is expected to come back
				// unchanged from the row.
				return row.has("lastKnownLocation")
						&& row.getJSONObject("lastKnownLocation").getDouble("latitude") == fix.getLatitude();
			}
		});
		assertEquals(fix.getLongitude(), installationRow().getJSONObject("lastKnownLocation").getDouble("longitude"), 1e-9);

		service.destroy();
		// A move of one degree after destroy; the assert below requires that it is not recorded.
		deviceAt(fix.getLatitude() + 1, fix.getLongitude());
		shadowOf(Looper.getMainLooper()).idle();
		// The local current installation must still hold the earlier latitude.
		assertEquals(fix.getLatitude(), ParseInstallation.getCurrentInstallation().getParseGeoPoint("lastKnownLocation").getLatitude(), 1e-9);
		main.pause().stop().destroy();
	}
}
