package com.pritaro.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.pritaro.R;
import com.pritaro.activity.PurchaseActivity;

public class PurchaseDialog {
	
	/**
	 * _messageId is passed to setMessage as the text itself.
	 */
	public static void showDialog(final PurchaseActivity _activity, final String _messageId){
		initDialog(_activity, _messageId);

	}
	
	private static void initDialog(final PurchaseActivity activity, final String _messageId) {
		final AlertDialog inappMessage = new AlertDialog.Builder(activity)
				.setMessage(_messageId)
				.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// OK is the only button, and tapping it always ends the purchase activity
						// as an error.
						dialog.cancel();
						activity.finishWithError();
					}
				}).create();
		inappMessage.show();
	}

}
