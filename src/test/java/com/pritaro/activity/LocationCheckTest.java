package com.pritaro.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.LocationManager;
import android.provider.Settings;

import com.pritaro.BackendTest;
import com.pritaro.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class LocationCheckTest extends BackendTest {

	/** With location off, the main screen asks to turn it on, and OK opens the device's location settings. */
	@Test
	public void locationOffOpensTheLocationSettings() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Location must be off before any activity is set up, since the dialog is checked straight
		// after MainActivity's setup.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
		// The system keeps the old list of allowed providers in step with the mode; Robolectric does so up to API 28.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED, "");
		// The user is signed up first, so the launch screen forwards to the main screen.
		signUpUser(uniqueEmail(), "secret-1");

		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		// MainActivity gets the very intent the launch screen sent, so it starts the way a user
		// reaches it.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, nextStarted(launch)).setup();
		assertEquals(app.getString(R.string.location_is_not_enabled), dialogMessage());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok_dialog).performClick();

		// OK must start the platform's location-source settings action. The controller is torn
		// down afterwards so the activity does not outlive the test.
		assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", nextStarted(main.get()).getAction());
		main.pause().stop().destroy();
	}
}
