/*
 * Asks the user to confirm leaving the app, with the current app flavor's name upper-cased in the
 * message. OK dismisses the dialog, sets static flags on MapFindLostFragment and Application, and
 * finishes the activity; Cancel only dismisses.
 */
package com.pritaro.dialog;

import android.content.Context;
import android.view.View;

import com.pritaro.R;
import com.pritaro.activity.MainActivity;
import com.pritaro.application.Application;
import com.pritaro.enums.AppFlavor;
import com.pritaro.fragment.MapFindLostFragment;

public abstract class ExitDialog {

    /**
     * _context must be the MainActivity itself, since OK casts it in order to finish it.
     */
    public static void showDialog(Context _context){
        initDialog(_context);
    }

    private static void initDialog(final Context _context){
        final DialogFactory.CustomDialog customDialog = DialogFactory.buildDialog(_context, _context.getString(R.string.popup, AppFlavor.getCurrentAppType().getName().toUpperCase()));
        customDialog.setPositiveButton(R.string.button_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();

                // Both flags are set before finish, so they are already in place while the
                // activity is torn down.
                MapFindLostFragment.isApplicationClosing = true;
                Application.isOpenMenu = false;

                ((MainActivity)_context).finish();
            }
        });
        customDialog.setNegativeButton(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
            }
        });

        customDialog.show();
    }
}
