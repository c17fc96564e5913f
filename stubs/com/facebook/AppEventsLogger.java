// Stand-in for the Facebook SDK 3 (com.facebook.AppEventsLogger): app-event logging to an ad service that
// is not rebuilt here. Nothing is recorded or sent.
package com.facebook;

import android.content.Context;

public class AppEventsLogger {

    /**
     * Records nothing, unlike the SDK, which logs an app activation event.
     */
    public static void activateApp(Context context) {
    }

    public static void deactivateApp(Context context) {
    }
}
