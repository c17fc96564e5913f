/*
 * Shows a message passed in the arguments with a single OK button; a tap notifies an optional
 * dismiss listener and then dismisses the fragment.
 */
package com.pritaro.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.pritaro.R;

public class ForgotPasswordDialog extends DialogFragment implements View.OnClickListener {

    public static final String KEY_MESSAGE = "message";
    /**
     * Held only as a field, not in the arguments, so it is lost when the fragment is recreated
     * from saved state, and OK then notifies no one.
     */
    private DialogInterface.OnDismissListener mDismissListener;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        DialogFactory.CustomDialog customDialog = DialogFactory.buildDialog(getActivity(), getArguments().getString(KEY_MESSAGE));
        customDialog.setPositiveButton(R.string.button_ok, this);
        return customDialog;
    }

    @Override
    public void onClick(View v) {
        if (mDismissListener != null) {
            // Called only from the OK button; closing by back press or outside touch does not
            // reach this listener.
            mDismissListener.onDismiss(getDialog());
        }
        dismiss();
    }

    private void setDismissListener(DialogInterface.OnDismissListener dismissListener) {
        mDismissListener = dismissListener;
    }

    public static ForgotPasswordDialog newInstance(String mes, DialogInterface.OnDismissListener dialogInterface) {
        Bundle args = new Bundle();
        args.putString(KEY_MESSAGE, mes);
        ForgotPasswordDialog fragment = new ForgotPasswordDialog();
        fragment.setArguments(args);
        fragment.setDismissListener(dialogInterface);
        return fragment;
    }


}
