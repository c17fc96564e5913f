/*
 * Runs as an unbound started service that keeps a LocationHelper registered with the system
 * LocationManager while the service lives. Each start builds a fresh helper and registers it with
 * each enabled GPS or network provider. If neither is enabled, the service stops itself, and
 * onDestroy removes the updates.
 */
package com.pritaro.location;

import android.app.Service;
import android.content.Intent;
import android.location.LocationManager;
import android.os.IBinder;
import android.util.Log;

import java.util.List;

public class LocationTrackerService extends Service {

	/**
	 * Minimum distance passed to requestLocationUpdates, in metres, so a fix must move 5 km before
	 * a new update is delivered.
	 */
	private static final int DISTANCE = 5000;
	private LocationHelper locationListener;
	private LocationManager mLocationManager;

	private boolean mGpsFound, mNetworkLocationFound;

	@Override
	public void onCreate() {
		super.onCreate();

		mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

		Log.i("Location_Sender", "Start service");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// A repeated start replaces the listener, so the earlier one stops receiving updates.
		if (locationListener != null) {
			mLocationManager.removeUpdates(locationListener);
		}
		locationListener = new LocationHelper(mLocationManager);

		initLocationManager();

		Log.i("Location_Sender", "Run service");

		// The service is not restarted if killed
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		mLocationManager.removeUpdates(locationListener);
		Log.i("Location_Sender", "Destroy service");
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * getProviders(true) returns only enabled providers. The time interval is 0, so updates are
	 * limited by distance alone.
	 */
	private void initLocationManager() {

		List<String> providers = mLocationManager.getProviders(true);

		for (String provider : providers) {

			if (provider.equals(LocationManager.GPS_PROVIDER)) {

				mLocationManager.requestLocationUpdates(
						LocationManager.GPS_PROVIDER, 0, DISTANCE,
						locationListener);
				mGpsFound = true;

			} else if (provider.equals(LocationManager.NETWORK_PROVIDER)) {

				mLocationManager.requestLocationUpdates(
						LocationManager.NETWORK_PROVIDER, 0, DISTANCE,
						locationListener);
				mNetworkLocationFound = true;
			}
		}

		// Stopping here leads to onDestroy, which removes the helper's updates.
		if (mGpsFound == false && mNetworkLocationFound == false) {
			Log.i("Location_Sender", "Service shut down, missing location provider");
			stopSelf();
		} else {
			locationListener.checkLocation();
		}

	}

}
