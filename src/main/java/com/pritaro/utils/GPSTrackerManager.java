/*
 * Starts and stops LocationTrackerService through explicit Intents. Starting a service that is
 * already running sends it a new start command instead of creating a second instance, and one
 * stopService call stops it.
 */
package com.pritaro.utils;

import android.content.Context;
import android.content.Intent;

import com.pritaro.location.LocationTrackerService;

public abstract class GPSTrackerManager {


    public static void stopGpsTracker(Context _context) {

        Intent intent = new Intent(_context, LocationTrackerService.class);
        _context.stopService(intent);
    }

    public static void startGpsTracker(Context _context) {

        Intent intent = new Intent(_context, LocationTrackerService.class);
        _context.startService(intent);
    }
}
