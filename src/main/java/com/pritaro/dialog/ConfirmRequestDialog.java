/*
 * Shows a confirmation dialog for a treasure sale request and runs either the accept or the reject
 * call through TreasureWorker, then reports the outcome to a caller callback. A factory method
 * builds a retained fragment, puts the accept/reject flag in the arguments, and sets the treasure
 * and one callback as plain fields. onCreateDialog reads the flag. In accept mode the request
 * starts at once behind a loading state; in reject mode the yes button starts it. On success a
 * buyer-to-seller message is saved before the callback runs, and the dialog dismisses itself after
 * success or failure.
 */
package com.pritaro.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.pritaro.R;
import com.pritaro.database.parse.TreasureWorker;
import com.pritaro.database.parse.UserWorker;
import com.pritaro.listener.ApiCallbackTreasureSaleAccept;
import com.pritaro.listener.ApiCallbackTreasureSaleReject;
import com.pritaro.model.FLMessage;
import com.pritaro.model.Treasure;
import com.pritaro.model.TreasureSale;
import com.pritaro.model.UserInfo;

public class ConfirmRequestDialog extends DialogFragment implements View.OnClickListener {


    /**
     * Argument key for the mode flag; it lives in the arguments so that onCreateDialog can read it
     * each time the dialog is built.
     */
    private static final String KEY_IS_ACCEPT_DIALOG = "is-accept-dialog";

    /**
     * Assigned anew in each onCreateDialog; onClick compares the tapped view's id against this
     * dialog's button ids.
     */
    private DialogFactory.CustomDialog mCustomDialog;

    /**
     * Set in onAttach. It serves as the dialog's context and as the source of the subject and
     * message strings.
     */
    private Activity mActivity;

    /**
     * Callbacks and the treasure are plain fields set by the factory methods, not stored in the
     * arguments; the instance is retained, so they are kept when the activity is recreated, and
     * onAttach then points the callbacks at the target fragment, if the caller set one.
     */
    private ApiCallbackTreasureSaleAccept mAcceptCallback;
    private ApiCallbackTreasureSaleReject mRejectCallback;

    /**
     * Read from the arguments in onCreateDialog and false until then; the saved message's subject
     * and text depend on it.
     */
    private boolean mIsAcceptDialog;
    /**
     * Set by the factory methods before the dialog is shown; both the accept call and the reject
     * call read it.
     */
    private Treasure mTreasure;
    /**
     * Set only when the reject request starts; the dialog is dismissed once that request answers.
     */
    private boolean mInProgress;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        // Attached again after a rotation, the retained dialog answers the caller's new instance,
        // which the fragment manager keeps as the target.
        if (getTargetFragment() != null) {
            // The casts need the target fragment to implement both callback interfaces, or a
            // ClassCastException is thrown here.
            mAcceptCallback = (ApiCallbackTreasureSaleAccept) getTargetFragment();
            mRejectCallback = (ApiCallbackTreasureSaleReject) getTargetFragment();
        }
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
        // getArguments() is null for an instance built with the plain constructor, so the dialog
        // has to come from newAcceptInstance or newRejectInstance.
        mIsAcceptDialog = getArguments().getBoolean(KEY_IS_ACCEPT_DIALOG);
        // Both modes get the same message and title; in accept mode the loading state then hides
        // the message text.
        mCustomDialog = DialogFactory.buildDialog(mActivity, getString(R.string.message_reject_treasure), getString(R.string.title_changing_owner));
        if (mIsAcceptDialog) {
            // No buttons are added in accept mode, so the spinner is the only content until the
            // request returns.
            mCustomDialog.setDialogState(DialogFactory.CustomDialog.DialogState.LOADING);
            // The accept request starts as soon as the dialog is first built; a recreation keeps
            // waiting for it.
            if (savedInstanceState == null) {
                handleAcceptTransaction();
            }
        } else {
            // Yes means reject here: the positive button leads to handlePositiveButtonClicked,
            // which sends the reject request.
            mCustomDialog.setPositiveButton(R.string.text_yes, this);
            mCustomDialog.setNegativeButton(R.string.text_no, this);

        }
        return mCustomDialog;
    }

    private void handleAcceptTransaction() {
        // mTreasure must already be set; newAcceptInstance sets it before the dialog can be built.
        TreasureWorker.acceptTreasureRequest(mTreasure, new ApiCallbackTreasureSaleAccept() {
            @Override
            public void onAcceptSuccess(TreasureSale treasureSale) {
                // The seller message is saved only on success, and before the caller hears the
                // result.
                sendMessageToSeller(treasureSale);
                if(mAcceptCallback != null) {
                    mAcceptCallback.onAcceptSuccess(treasureSale);
                }
                // dismissAllowingStateLoss lets a late result close the dialog even after the
                // activity has saved its state, where dismiss would throw.
                dismissAllowingStateLoss();
            }

            @Override
            public void onAcceptFailed() {
                if(mAcceptCallback != null) {
                    mAcceptCallback.onAcceptFailed();
                }
                dismissAllowingStateLoss();
            }
        });
    }


    @Override
    public void onClick(View v) {
        // Drops taps once a reject request is under way, so a double tap cannot send two requests.
        if (mInProgress) {
            return;
        }
        // Any view other than the positive button is handled as the negative one.
        if (v.getId() == mCustomDialog.getButtonId(DialogInterface.BUTTON_POSITIVE)) {
            handlePositiveButtonClicked();
        } else {
            handleNegativeButtonClicked();
        }
    }

    private void handlePositiveButtonClicked() {
        // The spinner replaces the message, and both back press and outside touch are turned off,
        // so the dialog stays open until the reject request answers and dismisses it.
        mCustomDialog.setDialogState(DialogFactory.CustomDialog.DialogState.LOADING);
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        mInProgress = true;
        TreasureWorker.rejectTreasureRequest(mTreasure, new ApiCallbackTreasureSaleReject() {
            @Override
            public void onRejectSuccess(TreasureSale treasureSale) {
                sendMessageToSeller(treasureSale);
                if(mRejectCallback != null) {
                    mRejectCallback.onRejectSuccess(treasureSale);
                }
                dismissAllowingStateLoss();
            }

            @Override
            public void onRejectFailed() {
                if(mRejectCallback != null) {
                    mRejectCallback.onRejectFailed();
                }
                dismissAllowingStateLoss();
            }
        });
    }

    private void handleNegativeButtonClicked() {
        // Closes without any request, and the caller's reject callback is not told of the cancel.
        dismiss();
    }

    public void setAcceptCallback(ApiCallbackTreasureSaleAccept acceptCallback) {
        mAcceptCallback = acceptCallback;
    }

    public void setRejectCallback(ApiCallbackTreasureSaleReject rejectCallback) {
        mRejectCallback = rejectCallback;
    }

    public void setTreasure(Treasure treasure) {
        mTreasure = treasure;
    }

    private void sendMessageToSeller(TreasureSale treasureSale) {
        // When the buyer's profile lookup returns null, no message is created at all.
        UserInfo buyerUserInfo = UserWorker.getUserInfoByUser(treasureSale.getBuyer());
        if (buyerUserInfo != null) {
            FLMessage message = new FLMessage();
            message.setFromUser(treasureSale.getBuyer());
            message.setToUser(treasureSale.getSeller());
            message.setMessageType(6);
            message.setIsSharedUserInfo(true);
            message.setFromDisplayName(buyerUserInfo.getDisplayName());
            // Subject and text come from the mode flag, so an accept sends the accepted wording
            // and a reject sends the denied wording.
            message.setSubject(getSubjectText());
            message.setText(getMessageText());
            message.save();
        }
    }

    private String getSubjectText() {
        // Chooses between the accepted and denied wording by mIsAcceptDialog; getMessageText below
        // makes the same choice for the body.
        return mIsAcceptDialog ? mActivity.getString(R.string.text_transaction_accepted_subject) :
                mActivity.getString(R.string.text_transaction_denied_subject);
    }

    private String getMessageText() {
        return mIsAcceptDialog ? mActivity.getString(R.string.text_transaction_accepted_message) :
                mActivity.getString(R.string.text_transaction_denied_message);
    }

    /**
     * Common setup for both factories: the mode flag goes into the arguments, and
     * setRetainInstance keeps the fragment, with its plain fields and the pending request's
     * callback, across activity recreation.
     */
    private static ConfirmRequestDialog newInstance(boolean isAcceptDialog) {
        Bundle args = new Bundle();
        args.putBoolean(KEY_IS_ACCEPT_DIALOG, isAcceptDialog);
        ConfirmRequestDialog fragment = new ConfirmRequestDialog();
        fragment.setArguments(args);
        fragment.setRetainInstance(true);
        return fragment;
    }

    /**
     * Only the callback for the chosen mode is set here; the other stays null unless onAttach
     * fills both from a target fragment.
     */
    public static ConfirmRequestDialog newAcceptInstance(Treasure treasure, ApiCallbackTreasureSaleAccept acceptCallback) {
        ConfirmRequestDialog fragment = newInstance(true);
        fragment.setAcceptCallback(acceptCallback);
        fragment.setTreasure(treasure);
        return fragment;
    }

    public static ConfirmRequestDialog newRejectInstance(Treasure treasure, ApiCallbackTreasureSaleReject rejectCallback) {
        ConfirmRequestDialog fragment = newInstance(false);
        fragment.setRejectCallback(rejectCallback);
        fragment.setTreasure(treasure);
        return fragment;
    }
}
