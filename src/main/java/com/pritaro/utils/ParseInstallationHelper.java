/*
 * Copies a location and the current device time onto this installation's Parse record and saves it
 * in the background; a null location changes nothing.
 */
package com.pritaro.utils;

import android.location.Location;

import com.parse.ParseGeoPoint;
import com.parse.ParseInstallation;

import java.util.Date;

public abstract class ParseInstallationHelper {
	
	public static void setLastKnownLocation(Location _location) {
		if (_location != null) {
			ParseInstallation parseInstallation = ParseInstallation.getCurrentInstallation();
			parseInstallation.put("lastKnownLocation", new ParseGeoPoint(_location.getLatitude(), _location.getLongitude()));
			parseInstallation.put("locationUpdatedAt", new Date(System.currentTimeMillis()));
			parseInstallation.saveInBackground();
		}
	}
}
