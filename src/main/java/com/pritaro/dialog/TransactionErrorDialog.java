/*
 * Support-library DialogFragment that wraps a DialogFactory custom dialog showing
 * R.string.message_transaction_self. Its OK button is wired to onClick, which dismisses the
 * fragment.
 */
package com.pritaro.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.pritaro.R;

/**
 * Alert dialog for showing a transaction error notification.
 */
public class TransactionErrorDialog extends DialogFragment implements View.OnClickListener {

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Uses the two-argument buildDialog overload, so only one text is supplied.
        final DialogFactory.CustomDialog customDialog = DialogFactory.buildDialog(getActivity(),
                getString(R.string.message_transaction_self));
        customDialog.setPositiveButton(R.string.button_ok, this);

        return customDialog;
    }

    @Override
    public void onClick(View v) {
        // Dismissing through the fragment removes the fragment along with its dialog.
        dismiss();
    }

    /**
     * Needs no arguments, so the factory only constructs the fragment.
     */
    public static TransactionErrorDialog newInstance() {
        return new TransactionErrorDialog();
    }
}
