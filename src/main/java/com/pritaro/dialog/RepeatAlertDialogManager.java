/*
 * Static manager holding at most one custom dialog in a static field. showDialog builds and shows
 * a non-cancelable dialog with a fixed description, then fills its title and buttons from a
 * RepeatAlartDialogHelper. View forwards to performOkAction and leaves the dialog open, while
 * Close dismisses it first and then calls performNoAction. dismissDialog lets other code close the
 * current dialog.
 */
package com.pritaro.dialog;

import android.content.Context;
import android.view.View;

import com.pritaro.R;
import com.pritaro.listener.RepeatAlartDialogHelper;

/**
 * Custom dialog manager, which shows the repeat alert notification.
 */
public abstract class RepeatAlertDialogManager {

    /**
     * Replaced on every showDialog; a dialog still showing from an earlier call is then out of
     * reach of dismissDialog.
     */
    private static DialogFactory.CustomDialog sDialog = null;

    public static final void showDialog(Context _context, final RepeatAlartDialogHelper _helper) {
        // initDialog must run first because fillData writes into sDialog; the title and buttons
        // are therefore set after show() has already been called.
        initDialog(_context);
        fillData(_helper);
    }

    public static final void dismissDialog() {
        // The null test covers a call before any showDialog, and isShowing skips a dialog already
        // closed.
        if (sDialog != null && sDialog.isShowing()) {
            sDialog.dismiss();
        }
    }

    /**
     * Fill fields and set listeners to dialog buttons.
     *
     * @param _helper listeners for dialog's buttons.
     */
    private static final void fillData(final RepeatAlartDialogHelper _helper) {
        // Fill title and buttons of the dialog.
        if (_helper.getName() != null) {
            // A null name keeps the dialog's default title.
            sDialog.setTitle(_helper.getName());
        }

        sDialog.setPositiveButton(R.string.view, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button does not dismiss the dialog; closing it is left to the helper or to
                // dismissDialog.
                _helper.performOkAction();
            }
        });

        sDialog.setNegativeButton(R.string.close, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the helper runs, so the callback sees it already
                // closed.
                RepeatAlertDialogManager.dismissDialog();
                _helper.performNoAction();
            }
        });
    }

    private static final void initDialog(Context _context) {
        sDialog = DialogFactory.buildDialog(_context, _context.getString(R.string.repeat_alert_description));
        // Not cancelable, so back or an outside touch cannot close it; only Close or dismissDialog
        // can.
        sDialog.setCancelable(false);
        sDialog.show();
    }
}
