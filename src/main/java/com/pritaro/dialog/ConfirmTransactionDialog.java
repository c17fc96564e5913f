/*
 * Asks the user to confirm giving a treasure to another user and, on yes, calls
 * TreasureWorker.transactTreasure with the treasure and user ids taken from the arguments. The
 * positive button shows a loading state and locks the dialog. Success sets RESULT_OK and finishes
 * the hosting TransactionActivity; failure shows a toast and closes only the dialog.
 */
package com.pritaro.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Toast;

import com.pritaro.R;
import com.pritaro.activity.TransactionActivity;
import com.pritaro.database.parse.TreasureWorker;
import com.pritaro.listener.ApiCallbackTreasureSaleRequest;
import com.pritaro.model.UserInfo;

public class ConfirmTransactionDialog extends DialogFragment implements View.OnClickListener {

    private static final String KEY_USER_ID = "user-id";
    private static final String KEY_TREASURE_ID = "treasure-id";

    private DialogFactory.CustomDialog mCustomDialog;

    private TransactionActivity mActivity;

    private String mTreasureId;
    private String mUserId;
    private boolean mInProgress;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a TransactionActivity; any other activity makes this cast throw.
        mActivity = (TransactionActivity) activity;
    }

    @Override
    public void onDestroyView() {
        // The old window's dismiss message would otherwise dismiss the retained dialog after a
        // rotation.
        if (getDialog() != null) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        // The ids are read from the arguments that newInstance stored, each time the dialog is
        // built.
        mTreasureId = arguments.getString(KEY_TREASURE_ID, "");
        mUserId = arguments.getString(KEY_USER_ID, "");
        mCustomDialog = DialogFactory.buildDialog(mActivity, getString(R.string.transaction_confirm_message), getString(R.string.title_changing_owner));
        mCustomDialog.setPositiveButton(R.string.text_yes, this);
        mCustomDialog.setNegativeButton(R.string.text_no, this);
        return mCustomDialog;
    }

    @Override
    public void onClick(View v) {
        // Ignores both buttons while the transfer runs, so a repeat tap cannot start a second one.
        if (mInProgress) {
            return;
        }
        if (v.getId() == mCustomDialog.getButtonId(DialogInterface.BUTTON_POSITIVE)) {
            handlePositiveButtonClicked();
        } else {
            handleNegativeButtonClicked();
        }
    }

    private void handlePositiveButtonClicked() {
        // The spinner replaces the message, and cancelling by back press or outside touch is
        // turned off until the transfer answers.
        mCustomDialog.setDialogState(DialogFactory.CustomDialog.DialogState.LOADING);
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        mInProgress = true;
        TreasureWorker.transactTreasure(mTreasureId, mUserId, new ApiCallbackTreasureSaleRequest() {
            @Override
            public void onTransactionSuccess() {
                // The result is set before finish so that whatever started TransactionActivity
                // receives RESULT_OK.
                mActivity.setResult(Activity.RESULT_OK);
                dismissAllowingStateLoss();
                mInProgress = false;
                mActivity.finish();
            }

            @Override
            public void onTransactionFailed() {
                // On failure only the dialog closes; the activity stays open with its result
                // unchanged.
                Toast.makeText(mActivity, R.string.default_error, Toast.LENGTH_SHORT).show();
                dismissAllowingStateLoss();
                mInProgress = false;
            }
        });
    }

    private void handleNegativeButtonClicked() {
        // Closes without a request and leaves the activity's result untouched.
        dismiss();
    }

    public static ConfirmTransactionDialog newInstance(String treasureId, UserInfo userInfo) {
        Bundle args = new Bundle();
        args.putString(KEY_TREASURE_ID, treasureId);
        // userInfo must carry a ParseUser; only that user's object id is stored, not the UserInfo
        // itself.
        args.putString(KEY_USER_ID, userInfo.getParseUser().getObjectId());
        ConfirmTransactionDialog fragment = new ConfirmTransactionDialog();
        fragment.setArguments(args);
        // Kept across a rotation, so the running transfer's answer reaches the current activity.
        fragment.setRetainInstance(true);
        return fragment;
    }
}
