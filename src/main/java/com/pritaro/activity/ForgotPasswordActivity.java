/*
 * Sends a password reset request for a typed address. The address must fully match
 * Patterns.EMAIL_ADDRESS, and it goes to UserWorker.resetPassword with the current flavor's suffix
 * appended. Each outcome appears in a ForgotPasswordDialog whose dismiss listener is this
 * activity. The isEmailValid field, set on every request, decides on dismiss whether to close the
 * screen. A valid address therefore closes it whether the reset succeeded or failed, while an
 * invalid one keeps the form open.
 */
package com.pritaro.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pritaro.R;
import com.pritaro.database.parse.UserWorker;
import com.pritaro.dialog.ForgotPasswordDialog;
import com.pritaro.enums.AppFlavor;
import com.parse.ParseException;
import com.parse.RequestPasswordResetCallback;

public class ForgotPasswordActivity extends BaseActivity implements View.OnClickListener, DialogInterface.OnDismissListener {
    private TextView tvRecoverPassword;
    private EditText etEmail;
    /**
     * Validity of the latest request, read by onDismiss.
     */
    private boolean isEmailValid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        findViews();
        setListeners();
        initActionBar();
        setActionBarBackButtonEnable(true);
        setActionBarMenuButtonListener(this);
        setActionButtonVisible(false);
        setActionBarTitle(getString(R.string.title_activity_password_recover));
    }

    private void findViews() {
        tvRecoverPassword = (TextView) findViewById(R.id.tv_recoverPassword);
        etEmail = (EditText) findViewById(R.id.etEmail);
    }

    private void setListeners() {
        tvRecoverPassword.setOnClickListener(this);
    }

    private void requestRecover() {
        final String email = etEmail.getText().toString();
        if(isEmailValid(email)) {
            // Set before the asynchronous call so the flag is already in place when the result
            // dialog is dismissed.
            isEmailValid = true;
            UserWorker.resetPassword(email + AppFlavor.getCurrentAppType().getSuffix(), new RequestPasswordResetCallback() {
                @Override
                public void done(ParseException e) {
                    if(e == null) {
                        showDialog(getString(R.string.recover_success_message));
                    } else {
                        // The error text repeats the address as typed, without the suffix.
                        showDialog(getString(R.string.recover_error_message) + " " + email);
                    }
                }
            });
        } else {
            showDialog(getString(R.string.error_invalid_email));
            isEmailValid = false;
        }
    }

    private boolean isEmailValid(String email) {
        // A full match is required, so empty input or leading and trailing spaces fail.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    private void showDialog(String _message) {
        ForgotPasswordDialog.newInstance(_message, this).show(getSupportFragmentManager(), ForgotPasswordDialog.class.getSimpleName());
    }

    @Override
    public int getContainerId() {
        return 0;
    }

    @Override
    public void onClick(View _view) {
        switch (_view.getId()) {
            case R.id.tv_recoverPassword :
                requestRecover();
                break;
            case R.id.action_bar_menu_imageView :
                onBackPressed();
                break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Closes the screen only after a valid request, so invalid input can be corrected and sent
        // again.
        if(isEmailValid) {
            finish();
        }
    }
}
