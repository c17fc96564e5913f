/*
 * Asks the signed-in user for an email address in a title-less dialog and stores it on the current
 * ParseUser if no other user already has it. A Continue click checks the text against
 * Patterns.EMAIL_ADDRESS, then UserWorker.getUserByEmail looks for existing users and hands the
 * result to mFindCallback. On an empty result the email, with the current AppFlavor's suffix
 * appended, is saved in the background, and mSaveCallback dismisses the dialog on success. Parse
 * errors appear as toasts, and a non-empty result only shows informational toasts.
 */
package com.pritaro.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.pritaro.R;
import com.pritaro.activity.BaseActivity;
import com.pritaro.database.parse.UserWorker;
import com.pritaro.enums.AppFlavor;
import com.pritaro.view.ClearableEditText;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.List;

public class UserEmailDialogFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Host activity, cast to BaseActivity in onActivityCreated and used only as the Context for
     * toasts; a host of any other type fails with ClassCastException at that cast.
     */
    private BaseActivity mActivity;

    private ClearableEditText etEmial;
    private TextView tvContinue;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The no-title feature has to be requested before the dialog's content is set, which is
        // why it is done here while the dialog is being created.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_email, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after onCreateView, so getView() inside $ already returns the inflated layout
        // when findUI looks up the views.
        mActivity = (BaseActivity) getActivity();
        findUI();
        initListeners();
    }

    private void findUI() {
        tvContinue = $(R.id.tvContinue_DUE);
        etEmial = $(R.id.etEmail_DUE);
    }

    private void initListeners() {
        tvContinue.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvContinue_DUE:
                continueClicked();
                break;
            default:
                break;
        }
    }

    private void continueClicked() {
        if (validateEmail()) {
            // The query uses the raw typed text, without the flavor suffix that is appended when
            // the email is saved.
            UserWorker.getUserByEmail(etEmial.getText().toString(), mFindCallback);
        }
    }

    private void processResponse(List<ParseUser> _list){
        // A match means another account already holds the address; only the first match is checked
        // with ParseFacebookUtils.isLinked.
        if(_list.size() != 0){
            Toast.makeText(mActivity, "Your email is already taken! We will link your facebook profile to this account!",
                    Toast.LENGTH_SHORT).show();

            if(ParseFacebookUtils.isLinked(_list.get(0))){
                Toast.makeText(mActivity, "This account is already linked to an another email address!",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * It reads etEmial again when the query returns, so the saved address is whatever the field
     * holds at that moment, not necessarily the text that was queried.
     */
    private FindCallback<ParseUser> mFindCallback = new FindCallback<ParseUser>() {
        @Override
        public void done(List<ParseUser> list, ParseException e) {
            if(e != null){
                makeErrorToast(e);
            }else{
                if(list.size() == 0){
                    ParseUser user = ParseUser.getCurrentUser();
                    // The stored address is the typed text followed by the current flavor's
                    // suffix.
                    user.setEmail(etEmial.getText().toString() + AppFlavor.getCurrentAppType().getSuffix());
                    user.saveInBackground(mSaveCallback);
                }else{
                    processResponse(list);
                }
            }
        }
    };

    private SaveCallback mSaveCallback = new SaveCallback() {
        @Override
        public void done(ParseException e) {
            if(e == null){
                dismiss();
            }else{
                makeErrorToast(e);
            }
        }
    };

    private boolean validateEmail() {
        boolean validate = false;
        String email = etEmial.getText().toString();

        // The trim check rejects input that is only whitespace; anything else that fails the
        // EMAIL_ADDRESS pattern, such as "user@", is rejected too, and both cases show the same
        // toast.
        if (email.trim().length() == 0 || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            Toast.makeText(mActivity, "Your email is invalid!", Toast.LENGTH_SHORT).show();
        } else {
            validate = true;
        }

        return validate;
    }

    private void makeErrorToast(ParseException _e) {
        Toast.makeText(mActivity, _e.getMessage(), Toast.LENGTH_SHORT).show();
    }

    /**
     * The cast is unchecked, so T comes from the caller's assignment; a wrong view type fails with
     * ClassCastException there. It only works once getView() is non-null.
     */
    private <T extends View> T $(@IdRes int _res) {
        return (T) getView().findViewById(_res);
    }
}
