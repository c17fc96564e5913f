/*
 * Holds the camera-consent dialog, the activity context that shows it and the callback that
 * receives the answer. The button listeners dismiss it before calling the callback.
 */
package com.uxcam.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.uxcam.setting.SettingsCallback;

/**
 * The camera-consent question; its answer goes to the callback.
 */
public final class RecordingDialog {
    public final Context context;
    public final SettingsCallback callback;
    /**
     * Null until the dialog is built; until then dismiss does nothing.
     */
    public AlertDialog dialog;

    public RecordingDialog(Activity activity, SettingsCallback callback) {
        this.context = activity;
        this.callback = callback;
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
