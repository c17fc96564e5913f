/*
 * Handles the consent dialog's positive button: it closes the dialog, then reports acceptance,
 * which starts recording with Config unchanged.
 */
package com.uxcam.util;

import android.content.DialogInterface;

public final class DialogPositiveListener implements DialogInterface.OnClickListener {
    final RecordingDialog recordingDialog;

    public DialogPositiveListener(RecordingDialog recordingDialog) {
        this.recordingDialog = recordingDialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        recordingDialog.dismiss();
        recordingDialog.callback.onAccepted();
    }
}
