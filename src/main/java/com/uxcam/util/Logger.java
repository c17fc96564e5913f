/*
 * Sends SDK messages to Android's log: plain text at debug level, and throwables at error level
 * with their stack trace.
 */
package com.uxcam.util;

import android.util.Log;

public final class Logger {

    private Logger() {
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static void log(String tag, Throwable error) {
        Log.e(tag, String.valueOf(error), error);
    }
}
