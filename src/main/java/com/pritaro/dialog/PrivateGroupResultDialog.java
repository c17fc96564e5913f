/*
 * Support-library DialogFragment that shows a message handed in through its arguments Bundle, with
 * R.string.title_wrong_code as the other text, and an OK button that closes the dialog.
 * newInstance is the intended way to build it, since the message lives only in the arguments.
 */
package com.pritaro.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.pritaro.R;

public class PrivateGroupResultDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Bundle key written by newInstance and read back in onCreateDialog; both must use this same
     * constant.
     */
    private static final String KEY_MESSAGE = "key-message";
    /**
     * Kept in a field so onClick can reach the dialog it created.
     */
    private DialogFactory.CustomDialog mCustomDialog;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Needs the arguments Bundle set by newInstance: a fragment built without it has null
        // arguments and this call throws. A Bundle lacking the key yields an empty message.
        mCustomDialog = DialogFactory.buildDialog(getActivity(), getArguments().getString(KEY_MESSAGE, ""),getString(R.string.title_wrong_code));
        mCustomDialog.setPositiveButton(R.string.button_ok, this);

        return mCustomDialog;
    }

    @Override
    public void onClick(View v) {
        // Closes the stored dialog directly instead of going through the fragment's dismiss().
        mCustomDialog.dismiss();
    }

    public static PrivateGroupResultDialog newInstance(String message) {
        final Bundle bundle = new Bundle();
        // Storing the message in the arguments lets the framework restore it if the fragment is
        // re-created.
        bundle.putString(KEY_MESSAGE, message);

        final PrivateGroupResultDialog dialog = new PrivateGroupResultDialog();
        dialog.setArguments(bundle);
        return dialog;
    }
}
