/*
 * Receives location fixes and provider changes from Android's LocationManager. Each non-null fix
 * is stored through LocationUtil, and Application.isLocationEnabled follows whether GPS or network
 * is on. Construction seeds this state at once by passing the last known fix, GPS before network,
 * through onLocationChanged. Status and disable callbacks post a GPSEnabled event on the default
 * EventBus and leave the stored location alone.
 */
package com.pritaro.location;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.pritaro.application.Application;
import com.pritaro.model_event.GPSEnabled;
import com.pritaro.utils.LocationUtil;

import de.greenrobot.event.EventBus;

import java.util.Date;

public class LocationHelper implements LocationListener {

	private LocationManager mLocationManager;
	private String TAG = "LocationHelperMoriser";

	public LocationHelper(LocationManager _LocationManager) {
		super();
		mLocationManager = _LocationManager;
		setLastKnownLoaction();
	}

	/**
	 * GPS is tried first and network only when GPS has no cached fix. Both may be null;
	 * setLocation then ignores the fix, but the enabled flag is still refreshed.
	 */
	private void setLastKnownLoaction() {
		Location location = mLocationManager
				.getLastKnownLocation(LocationManager.GPS_PROVIDER);

		if (location == null) {
			location = mLocationManager
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}

		onLocationChanged(location);
	}

	// ////// LOCATION LISTENER
	@Override
	public void onLocationChanged(Location location) {
		Log.i(TAG, "Location changed");

		Application.isLocationEnabled = checkLocation();

		setLocation(location);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

		if (provider.equals(LocationManager.GPS_PROVIDER)) {

			Log.i(TAG, "GPS_PROVIDER Status: " + String.valueOf(status));

		} else if (provider.equals(LocationManager.NETWORK_PROVIDER)) {

			Log.i(TAG, "NETWORK_PROVIDER Status: " + String.valueOf(status));

		}

		// Posted on every status change, whatever the provider, so subscribers can recheck the
		// enabled state.
		EventBus.getDefault().post(
				new GPSEnabled(LocationUtil.isLocationEnabled(Application
						.getInstance())));
	}

	@Override
	public void onProviderEnabled(String provider) {
		checkLocation();
		// The provider's cached fix may be null, in which case the stored location is left
		// unchanged.
		setLocation(mLocationManager.getLastKnownLocation(provider));
		Application.isLocationEnabled = checkLocation();

		Log.i(TAG, "get Last Known Location");
	}

	@Override
	public void onProviderDisabled(String provider) {
		EventBus.getDefault().post(
				new GPSEnabled(LocationUtil.isLocationEnabled(Application
						.getInstance())));
	}

	private void setLocation(Location location) {

		if (location == null)
			return;

		LocationUtil.setLastKnownLocation(location);

		if (location.getProvider().equals(LocationManager.GPS_PROVIDER)) {

			Log.i(TAG, " GPS_PROVIDER " + formatLocation(location));

		} else if (location.getProvider().equals(
				LocationManager.NETWORK_PROVIDER)) {

			Log.i(TAG, " NETWORK_PROVIDER " + formatLocation(location));

		}
	}

	private String formatLocation(Location location) {
		if (location == null)
			return "";
		// The one Date argument is used twice: %3$tF prints the date as year-month-day and %3$tT
		// the time. Coordinates are rounded to four decimals, so 52.123456 prints as 52.1235.
		return String.format("Coordinates: lat = %1$.4f, lon = %2$.4f, time = %3$tF %3$tT",
				location.getLatitude(), location.getLongitude(), new Date(
						location.getTime()));
	}

	/**
	 * True when at least one of GPS or network is enabled; no other provider is checked.
	 */
	public boolean checkLocation() {
		boolean isLocationEnabled = false;

		if (mLocationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			isLocationEnabled = true;
		}

		if (mLocationManager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			isLocationEnabled = true;
		}

		return isLocationEnabled;

	}

}
