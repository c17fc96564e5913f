/*
 * Carries the consent dialog's answer into SettingsManager.startService, which starts recording
 * from Config.
 */
package com.uxcam.setting;

import android.content.Context;

import com.uxcam.datamodel.Config;

/**
 * Starts the recording once the user has answered the camera-consent question.
 */
public final class SettingsCallback {
    final SettingsManager settingsManager;
    final Context context;

    public SettingsCallback(SettingsManager settingsManager, Context context) {
        this.settingsManager = settingsManager;
        this.context = context;
    }

    public void onAccepted() {
        SettingsManager.startService(context);
    }

    public void onDeclined() {
        // Must come before startService, which reads Config.cameraRecord; after a decline the
        // recording covers at most the screen.
        Config.cameraRecord = false;
        SettingsManager.startService(context);
    }
}
