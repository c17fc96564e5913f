/*
 * Reads and writes the device's identity values through SharedPrefs. getAppDeviceId returns null
 * until that id has been stored.
 */
package com.uxcam.datamodel;

import android.content.Context;

import com.uxcam.util.SharedPrefs;

/**
 * The device's ids and its verified flag, kept in the SDK's preferences.
 */
public class UserPrefs {
    public final SharedPrefs prefs;

    public UserPrefs(Context context) {
        prefs = new SharedPrefs(context);
    }

    public void setVerified(boolean verified) {
        // apply writes asynchronously, so this returns before the flag reaches disk.
        prefs.preferences.edit().putBoolean("verified", verified).apply();
    }

    public void setUserId(String userId) {
        prefs.putString("user_id", userId);
    }

    public String getAppDeviceId() {
        return prefs.preferences.getString("app_device_id", null);
    }
}
