/*
 * Asks the user to confirm reporting a Treasure. Report builds an FLAbuseReporter for it, calls
 * saveReport, shows a confirmation toast and closes the dialog, while Cancel only closes it. No
 * reference is kept, so each showDialog call builds an independent dialog.
 */
package com.pritaro.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.pritaro.R;
import com.pritaro.model.FLAbuseReporter;
import com.pritaro.model.Treasure;

public class ReportAbuseDialogManager {

    public static void showDialog(Context _context, final Treasure _treasure) {
        initDialog(_context, _treasure);
    }

    private static void initDialog(final Context _context, final Treasure _treasure) {
        final DialogFactory.CustomDialog customDialog = DialogFactory.buildDialog(_context,
                _context.getString(R.string.report_abuse_message), _context.getString(R.string.report_abuse));
        customDialog.setPositiveButton(R.string.report_button, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh reporter is created on each press of Report, bound to the Treasure
                // captured when the dialog was shown.
                FLAbuseReporter flAbuseReporter = new FLAbuseReporter(_treasure);
                flAbuseReporter.saveReport();
                // The toast follows saveReport directly, with no result from it consulted in
                // between.
                makeToast(_context);
                // Dismissing after the report means the button can be pressed only once per
                // dialog.
                customDialog.dismiss();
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

    private static void makeToast(Context _contex) {
        // Shows R.string.send_message_ok for the short toast duration.
        Toast.makeText(_contex, R.string.send_message_ok, Toast.LENGTH_SHORT).show();
    }
}
