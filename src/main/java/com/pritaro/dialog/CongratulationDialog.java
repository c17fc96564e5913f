/*
 * Shows a one-button dialog announcing an ownership change, and its OK button simply dismisses it.
 */
package com.pritaro.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.pritaro.R;

public class CongratulationDialog extends DialogFragment implements View.OnClickListener {


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        DialogFactory.CustomDialog customDialog = DialogFactory.buildDialog(getActivity(), getString(R.string.text_ownership_changed),
                getString(R.string.text_congratulation));
        // Only the positive button is set, so the factory shows the content divider and hides the
        // divider between buttons.
        customDialog.setPositiveButton(R.string.button_ok, this);
        return customDialog;
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    public static CongratulationDialog newInstance() {
        return new CongratulationDialog();
    }
}
