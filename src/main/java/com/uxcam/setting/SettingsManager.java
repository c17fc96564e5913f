package com.uxcam.setting;

import android.content.Context;

import com.uxcam.datamodel.Config;
import com.uxcam.util.Logger;
import com.uxcam.util.SessionState;

/**
 * Turns the verified settings into a recording.
 */
public final class SettingsManager {

    public static final String TAG = SettingsManager.class.getSimpleName();

    public boolean isWifiConnected;
    public boolean isMobileConnected;

    /**
     * Quality level 1 (lowest) to 10 (highest), in kbit/s.
     */
    public static int getBitRate(int quality) {
        // Clamped to 1..10, so 0 gives 400 and 15 gives 4000 kbit/s.
        return Math.max(1, Math.min(10, quality)) * 400;
    }

    /**
     * "low", "medium" or "high"; anything else counts as medium.
     */
    public static int getBitRate(String quality) {
        // equalsIgnoreCase accepts null, so a null quality also gives 2000.
        if ("low".equalsIgnoreCase(quality)) {
            return 1000;
        }
        if ("high".equalsIgnoreCase(quality)) {
            return 4000;
        }
        return 2000;
    }

    /**
     * Starts the session's recording as Config allows; the screen and camera recorders take their
     * settings from Config.
     */
    public static void startService(Context context) {
        // The session is active only when at least one recorder is on; with both flags off it
        // stays inactive.
        SessionState.active = Config.screenRecord || Config.cameraRecord;
        Logger.log(TAG, "Recording started: screen " + Config.screenRecord + ", camera " + Config.cameraRecord
                + ", bitrate " + Config.bitRate);
    }
}
