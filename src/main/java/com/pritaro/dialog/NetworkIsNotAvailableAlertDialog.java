/*
 * Framework DialogFragment that wraps a DialogFactory custom dialog asking the user to check their
 * connection. Its single OK button is wired to this fragment's onClick, which closes it.
 */
package com.pritaro.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;

import com.pritaro.R;

/**
 * Alert dialog for showing notification about that Internet is not available.
 */
public class NetworkIsNotAvailableAlertDialog extends DialogFragment implements View.OnClickListener {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final DialogFactory.CustomDialog customDialog = DialogFactory.buildDialog(getActivity(),
                getString(R.string.check_your_connection),
                getString(R.string.message));
        // Passing this routes the button press to onClick below.
        customDialog.setPositiveButton(R.string.button_ok, this);

        return customDialog;
    }

    @Override
    public void onClick(View v) {
        // Dismissing through the fragment removes the fragment as well as its dialog.
        dismiss();
    }
}
