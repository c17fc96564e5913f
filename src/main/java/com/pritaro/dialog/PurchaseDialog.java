/*
 * Shows a one-button AlertDialog with a given message over a PurchaseActivity. Pressing OK closes
 * the dialog and then makes the activity finish through finishWithError.
 */
package com.pritaro.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.pritaro.R;
import com.pritaro.activity.PurchaseActivity;

public class PurchaseDialog {
	
	/**
	 * _message is passed to setMessage as the text itself.
	 */
	public static void showDialog(final PurchaseActivity _activity, final String _message){
		initDialog(_activity, _message);

	}
	
	private static void initDialog(final PurchaseActivity activity, final String _message) {
		final AlertDialog inappMessage = new AlertDialog.Builder(activity)
				.setMessage(_message)
				.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// The dialog is cancelled before the activity is told to finish, so it is
						// closed before its host window goes away.
						dialog.cancel();
						activity.finishWithError();
					}
				}).create();
		inappMessage.show();
	}

}
