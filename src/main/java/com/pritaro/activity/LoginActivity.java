package com.pritaro.activity;

import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

import com.pritaro.R;
import com.pritaro.dialog.LoginDialog;
import com.pritaro.enums.AppFlavor;
import com.pritaro.global.Constants;
import com.pritaro.loaderds.UserLoginLoader;

/**
 * Signs in with e-mail and password (UserLoginLoader) and goes on to MainActivity. The account name
 * is the e-mail with the flavor suffix, as UserWorker.register stores it.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, LoaderManager.LoaderCallbacks<Boolean> {

    private EditText etEmail;
    private EditText etPassword;
    private View tvSignIn;
    private View tvForgotPassword;
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initActionBar();
        setActionBarTitle(getString(R.string.sign_in));
        setActionBarBackButtonEnable(true);
        setActionBarMenuButtonListener(this);
        setActionButtonVisible(false);
        findViews();
        tvSignIn.setOnClickListener(this);
        tvForgotPassword.setOnClickListener(this);
    }

    private void findViews() {
        etEmail = (EditText) findViewById(R.id.etEmail_AL);
        etPassword = (EditText) findViewById(R.id.etPassword_AL);
        tvSignIn = findViewById(R.id.tvSignIn_AL);
        tvForgotPassword = findViewById(R.id.tvForgotPassword_AL);
    }

    @Override
    public int getContainerId() {
        return 0;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvSignIn_AL:
                signIn();
                break;
            case R.id.tvForgotPassword_AL:
                startActivity(new Intent(this, ForgotPasswordActivity.class));
                break;
            case R.id.action_bar_menu_imageView:
                onBackPressed();
                break;
        }
    }

    private void signIn() {
        String email = etEmail.getText().toString().trim();
        String password = etPassword.getText().toString();
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            LoginDialog.showDialog(this, getString(R.string.title_login_error), getString(R.string.error_invalid_email));
            return;
        }
        if (password.isEmpty()) {
            LoginDialog.showDialog(this, getString(R.string.title_login_error), getString(R.string.error_empty_password));
            return;
        }
        hideKeyboard();
        Bundle args = new Bundle();
        args.putString(Constants.ARG_EMAIL, email + AppFlavor.getCurrentAppType().getSuffix());
        args.putString(Constants.ARG_PASSWORD, password);
        showProgress();
        getLoaderManager().restartLoader(Constants.USER_LOGIN_LOADER_ID, args, this);
    }

    @Override
    public Loader<Boolean> onCreateLoader(int id, Bundle args) {
        return new UserLoginLoader(this, args.getString(Constants.ARG_EMAIL), args.getString(Constants.ARG_PASSWORD));
    }

    @Override
    public void onLoadFinished(Loader<Boolean> loader, Boolean signedIn) {
        // One answer per tap: the loader is dropped so that a return to this screen does not
        // deliver it again.
        getLoaderManager().destroyLoader(loader.getId());
        hideProgress();
        if (signedIn) {
            startMainActivity();
        } else {
            LoginDialog.showDialog(this, getString(R.string.title_login_error), getString(R.string.message_login_failed));
        }
    }

    @Override
    public void onLoaderReset(Loader<Boolean> loader) {
    }

    private void startMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    private void showProgress() {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.please_wait));
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    private void hideProgress() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = null;
    }

    @Override
    protected void onDestroy() {
        hideProgress();
        super.onDestroy();
    }
}
