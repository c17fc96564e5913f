/*
 * Shows a plain dialog with a title, a message and a single OK button, and can pass the tap on to
 * a DialogInterface listener.
 */
package com.pritaro.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.pritaro.R;

public abstract class LoginDialog {

    public static void showDialog(Context _context, String title, String message){
        initDialog(_context, null, title, message);
    }

    public static void showDialog(Context _context, String title, String message, DialogInterface.OnClickListener listener){
        initDialog(_context, listener, title, message);
    }

    private static void initDialog(final Context _context, final DialogInterface.OnClickListener listener, String title, String message){
        // buildDialog takes the message first and the title second, the reverse of this method's
        // parameters.
        final DialogFactory.CustomDialog customDialog = DialogFactory.buildDialog(_context, message, title);
        customDialog.setPositiveButton(R.string.ok, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a listener set, OK does not dismiss: the listener receives the dialog and
                // BUTTON_POSITIVE and has to close it itself.
                if (listener != null) {
                    listener.onClick(customDialog, DialogInterface.BUTTON_POSITIVE);
                } else {
                    customDialog.dismiss();
                }
            }
        });

        customDialog.show();
    }
}
