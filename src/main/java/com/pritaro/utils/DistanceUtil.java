/*
 * Formats the straight-line distance from the device's last known location to a treasure or a user
 * as a whole-kilometre label, capped at "1000+ km". Both getDistance overloads turn the stored
 * LatLng into a Location and measure with Location.distanceTo. Both return null when the LatLng is
 * null.
 */
package com.pritaro.utils;

import android.content.Context;
import android.location.Location;

import com.pritaro.model.Treasure;
import com.pritaro.model.UserInfo;
import com.google.android.gms.maps.model.LatLng;

public abstract class DistanceUtil {

    public static String getDistance(Treasure _treasure, Context _context) {
        String rightDistance = null;
        Location treasureLocation = getLocationFromLatLng(_treasure.getLatLng());
        if (treasureLocation != null) {
            int distance = (int) calculateDistanceBetweenTwoLocation(
                    treasureLocation, LocationUtil.getLastKnownLocation(_context));
            // Metres are truncated to an int and then divided by 1000 with integer division, so
            // 1999 m gives "1 km" and 999 m gives "0 km".
            rightDistance = getRightDistance(distance / 1000);

        }

        return rightDistance;
    }

    public static String getDistance(UserInfo userInfo, Context context) {
        String rightDistance = null;
        Location locationFromLatLng = getLocationFromLatLng(userInfo.getLatLng());
        if (locationFromLatLng != null) {
            int distance = (int) calculateDistanceBetweenTwoLocation(
                    locationFromLatLng, LocationUtil.getLastKnownLocation(context));
            // Same truncation as the treasure overload: whole kilometres, rounded down.
            rightDistance = getRightDistance(distance / 1000);
        }
        return rightDistance;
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

    private static float calculateDistanceBetweenTwoLocation(Location _locationFirst, Location _locationSecond) {
        return _locationFirst.distanceTo(_locationSecond);
    }

    private static String getRightDistance(int _distance) {
        String distance;
        // Exactly 1000 km still prints "1000 km"; only 1001 km and above become "1000+ km".
        if (_distance > 1000) {
            distance = "1000+ km";
        } else {
            distance = _distance + " km";
        }
        return distance;
    }
}
