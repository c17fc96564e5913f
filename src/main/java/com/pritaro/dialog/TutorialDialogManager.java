/*
 * Static manager keeping one custom dialog whose description, title and button text all come from
 * a DialogHelper. The single button runs the helper's action and then closes the dialog, and
 * dismissDialog lets other code close it early.
 */
package com.pritaro.dialog;

import android.content.Context;
import android.view.View;

import com.pritaro.listener.DialogHelper;

public abstract class TutorialDialogManager {

    /**
     * Replaced on every showDialog; only the latest dialog can be closed through dismissDialog.
     */
    private static DialogFactory.CustomDialog sDialog = null;

    public static void showDialog(Context _context, final DialogHelper _helper) {
        initDialog(_context, _helper);
    }

    public static void dismissDialog() {
        if (sDialog != null && sDialog.isShowing()) {
            sDialog.dismiss();
        }
    }

    private static void initDialog(Context _context, final DialogHelper _helper) {
        sDialog = DialogFactory.buildDialog(_context, _helper.getDescription(), _helper.getTitle());
        sDialog.setPositiveButton(_helper.getBtnText(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action runs before dismissDialog, so it still sees the dialog showing.
                _helper.performAction();
                dismissDialog();
            }
        });
        // Not cancelable, so the helper's button or dismissDialog are the only ways to close it.
        sDialog.setCancelable(false);
        sDialog.show();
    }
}
