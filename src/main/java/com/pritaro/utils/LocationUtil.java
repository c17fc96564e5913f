/*
 * Picks the best last known device location, caches it in a static field, and measures distances
 * from it in whole kilometres. The distance methods fill the cache lazily from
 * getLastKnownLocation when setLastKnownLocation has not set it. isGpsEnabled relies on the
 * LocationManager stored by isLocationEnabled(Context), so that call must come first.
 */
package com.pritaro.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import com.pritaro.model.Treasure;
import com.google.android.gms.maps.model.LatLng;
import com.parse.ParseGeoPoint;

import java.util.List;

public class LocationUtil {
	public static final int MIN_DISTANCE_ACCURACY = 5;
	/**
	 * One day in milliseconds, 86,400,000. A fix outside this window counts as significantly newer
	 * or older.
	 */
	public static final int ONE_DAY = 24 * 60 * 60 * 1000;
	public static final String LOCATION_PROVIDER = "fused";
	
	private static LocationManager sLocationManager;
	private static Location mLastKnownLocation;

	public static Location getLastKnownLocation(Context context) {
		// The fallback has time 0, so any real fix is more than a day newer and wins. If no
		// provider has a fix, the caller gets this placeholder at (0, 0) with accuracy 300.
		Location bestLocation = new Location(LOCATION_PROVIDER);
		
		if (context == null) {
			return bestLocation;
		}
		
		LocationManager lm = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		Location location = null;
				
		float bestAccuracy = 300;
		bestLocation.setAccuracy(bestAccuracy);
		
		// Passing false includes disabled providers. A provider with no fix yields null, which
		// isBetterLocation rejects.
		List<String> providers = lm.getProviders(false);
		for (String provider : providers) {
			location = lm.getLastKnownLocation(provider);
			if (isBetterLocation(location, bestLocation, ONE_DAY,
					MIN_DISTANCE_ACCURACY)) {
				bestLocation = location;
			}
		}
		
		return bestLocation;
	}
	
	public static void setLastKnownLocation(Location _location) {
		mLastKnownLocation = _location;
		ParseInstallationHelper.setLastKnownLocation(_location);
	}

	/**
	 * Checks in this order: null inputs, then the time window, then accuracy. Example: a fix 2
	 * minutes newer with accuracy 20, against a best of 15, has an accuracyDelta of 5. That is
	 * less accurate, but not by more than 5, so it wins only when both fixes come from the same
	 * provider.
	 */
	public static boolean isBetterLocation(Location location,
			Location currentBestLocation, int minTimeUpdate, int minAccuracy) {

		if (currentBestLocation == null) {
			// A new location is always better than no location
			return true;
		}

		if (location == null) {
			return false;
		}

		// Check whether the new location fix is newer or older
		long timeDelta = location.getTime() - currentBestLocation.getTime();
		boolean isSignificantlyNewer = timeDelta > minTimeUpdate;
		boolean isSignificantlyOlder = timeDelta < -minTimeUpdate;
		boolean isNewer = timeDelta > 0;

		// If the new location is newer by more than minTimeUpdate, use it
		if (isSignificantlyNewer) {
			return true;
			// If it is older by more than minTimeUpdate, it must be worse
		} else if (isSignificantlyOlder) {
			return false;
		}

		// Check whether the new location fix is more or less accurate
		int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation
				.getAccuracy());
		boolean isLessAccurate = accuracyDelta > 0;
		boolean isMoreAccurate = accuracyDelta < 0;
		boolean isSignificantlyLessAccurate = accuracyDelta > minAccuracy;

		// Check if the old and new location are from the same provider
		boolean isFromSameProvider = isSameProvider(location.getProvider(),
				currentBestLocation.getProvider());

		// Determine location quality using a combination of timeliness and
		// accuracy
		if (isMoreAccurate) {
			return true;
		} else if (isNewer && !isLessAccurate) {
			return true;
		} else if (isNewer && !isSignificantlyLessAccurate
				&& isFromSameProvider) {
			return true;
		}
		return false;
	}

	private static boolean isSameProvider(String provider1, String provider2) {
		if (provider1 == null) {
			return provider2 == null;
		}
		return provider1.equals(provider2);
	}
	
	/**
	 * Returns null when the treasure has no coordinates. Metres are truncated to whole kilometres:
	 * 999 m gives "0 km", and 1,500,400 m gives 1500, which is shown as "1000+ km".
	 */
	public static String getDistanceString(Context _context, Treasure _treasure) {
		String distance = null;
		Location treasureLocation = getLocationFromLatLng(_treasure.getLatLng());
		
		if (treasureLocation != null) {
			if (mLastKnownLocation == null) {
				mLastKnownLocation = getLastKnownLocation(_context);				
			}
			
			int distanceInMeters = (int) calculateDistanceBetweenTwoLocation(treasureLocation, mLastKnownLocation);
			int distanceInKilometers = distanceInMeters / 1000;
			distance = getRightDistance(distanceInKilometers);
		}
		
		return distance;
	}
	
	/**
	 * Uses the same measurement but returns a number of kilometres; the geo point must not be
	 * null.
	 */
	public static long getDistance(Context _context, ParseGeoPoint geoPoint) {
		long distance = 0;
		Location treasureLocation = getLocationFromLatLng(new LatLng(geoPoint.getLatitude(), geoPoint.getLongitude()));
		
		if (treasureLocation != null) {
			if (mLastKnownLocation == null) {
				mLastKnownLocation = getLastKnownLocation(_context);
			}
			
			int distanceInMeters = (int) calculateDistanceBetweenTwoLocation(treasureLocation, mLastKnownLocation);
			distance = distanceInMeters / 1000;
		}
		
		return distance;
	}
	
	private static Location getLocationFromLatLng(LatLng _latLng) {
		Location location = null;
		if (_latLng != null) {
			location = new Location("");
			location.setLatitude(_latLng.latitude);
			location.setLongitude(_latLng.longitude);
		}
		return location;
	}
	
	private static float calculateDistanceBetweenTwoLocation(Location _locationFirst,
			Location _locationSecond) {
		return _locationFirst.distanceTo(_locationSecond);
	}

	private static String getRightDistance(int _distance) {
		String distance;
		// Exactly 1000 km still prints as "1000 km"; only larger values are capped.
		if (_distance > 1000) {
			distance = "1000+ km";
		} else {
			distance = _distance + " km";
		}
		return distance;
	}
	
	/**
	 * True when the secure setting of allowed providers is non-empty. It also stores the
	 * LocationManager that isGpsEnabled needs.
	 */
	public static boolean isLocationEnabled(Context _context) {		
		if (sLocationManager == null) {
			sLocationManager = (LocationManager) _context.getSystemService(Context.LOCATION_SERVICE);
		}
		
		String locationProviders =  Settings.Secure.getString(_context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);        
	    return  locationProviders != null && !locationProviders.equals("");
	}
	
	private static boolean isGpsEnabled() {
		return sLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
	
	/**
	 * Reports whether a usable cached fix exists, not a system setting. Both null and exactly (0,
	 * 0), the placeholder that getLastKnownLocation returns when no fix is found, count as unset.
	 */
	public static boolean isLocationEnabled() {		
		boolean isLocationSetted = false;
		
		if (mLastKnownLocation == null) {
			isLocationSetted = false;
		} else if (mLastKnownLocation.getLatitude() == 0
				&& mLastKnownLocation.getLongitude() == 0) {
			isLocationSetted = false;
		} else {
			isLocationSetted = true;
		}
		
		return isLocationSetted;
	}	

}
