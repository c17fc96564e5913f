/*
 * Handles the consent dialog's negative button: it closes the dialog, then reports a decline,
 * which turns camera recording off before recording starts.
 */
package com.uxcam.util;

import android.content.DialogInterface;

public final class DialogNegativeListener implements DialogInterface.OnClickListener {
    final RecordingDialog recordingDialog;

    public DialogNegativeListener(RecordingDialog recordingDialog) {
        this.recordingDialog = recordingDialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        recordingDialog.dismiss();
        recordingDialog.callback.onDeclined();
    }
}
