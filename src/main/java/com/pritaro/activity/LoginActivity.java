/*
 * Runs the sign-in screen along three routes, and each ends in MainActivity, EmialActivity or an
 * error dialog. E-mail and password go through a loader. Facebook goes through ParseFacebookUtils,
 * with a second loader that saves a new account's profile. Google+ goes through Plus.signIn and a
 * background task. Each route calls showProgress when it starts, and its success and failure paths
 * call hideProgress. Both loaders use this activity as callbacks and are told apart by id, and the
 * Facebook profile reaches its loader through a field set just before that loader is restarted.
 */
package com.pritaro.activity;

import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.model.GraphUser;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseUser;
import com.pritaro.R;
import com.pritaro.database.parse.UserWorker;
import com.pritaro.dialog.LoginDialog;
import com.pritaro.enums.AppFlavor;
import com.pritaro.global.Constants;
import com.pritaro.loaderds.SaveUserInfoLoader;
import com.pritaro.loaderds.UserLoginLoader;
import com.pritaro.utils.AnalitycUtils;

import java.util.Arrays;

/**
 * Signs in with e-mail and password (UserLoginLoader) and goes on to MainActivity. The account name
 * is the e-mail with the flavor suffix, as UserWorker.register stores it.
 * Facebook: ParseFacebookUtils signs in; a new user's profile is saved (SaveUserInfoLoader), and a
 * user without e-mail gives one in EmialActivity. Google+: UserWorker.authenticateGoogleUser signs in
 * or registers the account. RegisterActivity starts this screen with Constants.EXTRA_REGISTRATION_TYPE
 * to sign up with Facebook or Google+ at once.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, LoaderManager.LoaderCallbacks<Boolean> {

    private EditText etEmail;
    private EditText etPassword;
    private View tvSignIn;
    private View tvForgotPassword;
    private View tvFacebook;
    private View tvGoogle;
    /**
     * Profile of a new Facebook user, read by onCreateLoader for SAVE_USER_INFO_LOADER_ID;
     * requestFacebookProfile sets it right before restarting that loader, so the loader never sees
     * an older value.
     */
    private GraphUser mFacebookUser;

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
        tvFacebook.setOnClickListener(this);
        tvGoogle.setOnClickListener(this);
        // Only on the first creation: a recreated screen keeps the same intent extra and must not
        // start the social sign-in a second time.
        if (savedInstanceState == null) {
            String registrationType = getIntent().getStringExtra(Constants.EXTRA_REGISTRATION_TYPE);
            if (Constants.PARAM_FACEBOOK_REGSTRATION.equals(registrationType)) {
                signInWithFacebook();
            } else if (Constants.PARAM_GPLUS_REGISTRATION.equals(registrationType)) {
                signInWithGoogle();
            }
        }
    }

    private void findViews() {
        etEmail = (EditText) findViewById(R.id.etEmail_AL);
        etPassword = (EditText) findViewById(R.id.etPassword_AL);
        tvSignIn = findViewById(R.id.tvSignIn_AL);
        tvForgotPassword = findViewById(R.id.tvForgotPassword_AL);
        tvFacebook = findViewById(R.id.tvFacebook_AL);
        tvGoogle = findViewById(R.id.tvGoogle_AL);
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
            case R.id.tvFacebook_AL:
                signInWithFacebook();
                break;
            case R.id.tvGoogle_AL:
                signInWithGoogle();
                break;
            // The action bar's menu image acts as the back button enabled above.
            case R.id.action_bar_menu_imageView:
                onBackPressed();
                break;
        }
    }

    private void signIn() {
        // The e-mail is trimmed, but the password is taken as typed, so leading or trailing spaces
        // are part of it.
        String email = etEmail.getText().toString().trim();
        String password = etPassword.getText().toString();
        // Invalid input stops here with a dialog, so no progress is shown and no loader starts.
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
        // The login name is the typed address followed by the current flavor's suffix, so it
        // matches the account name stored at registration rather than the bare address.
        args.putString(Constants.ARG_EMAIL, email + AppFlavor.getCurrentAppType().getSuffix());
        args.putString(Constants.ARG_PASSWORD, password);
        showProgress();
        // restartLoader rather than initLoader, so that a second tap runs a new login with the new
        // arguments instead of handing back the previous result.
        getLoaderManager().restartLoader(Constants.USER_LOGIN_LOADER_ID, args, this);
    }

    private void signInWithFacebook() {
        showProgress();
        // The result returns through onActivityResult with this request code, where
        // finishAuthentication completes the login and this callback runs.
        ParseFacebookUtils.logIn(Arrays.asList("email", "public_profile"), this, MainActivity.REQUEST_CODE_FACEBOOK_LOGIN,
                new LogInCallback() {
                    @Override
                    public void done(ParseUser user, ParseException e) {
                        // A null user covers both cancel and error; the exception is not
                        // inspected.
                        if (user == null) {
                            onSocialSignInFailed();
                        } else if (user.isNew()) {
                            requestFacebookProfile();
                        } else {
                            onSocialSignedIn();
                        }
                    }
                });
    }

    /**
     * A new user's profile (name, e-mail, picture) is saved by SaveUserInfoLoader.
     */
    private void requestFacebookProfile() {
        // The Graph "me" request runs asynchronously on the session that logIn has just opened.
        Request.newMeRequest(ParseFacebookUtils.getSession(), new Request.GraphUserCallback() {
            @Override
            public void onCompleted(GraphUser user, Response response) {
                if (user == null) {
                    onSocialSignInFailed();
                } else {
                    mFacebookUser = user;
                    // The loader gets null args; SaveUserInfoLoader takes its data from
                    // mFacebookUser instead.
                    getLoaderManager().restartLoader(Constants.SAVE_USER_INFO_LOADER_ID, null, LoginActivity.this);
                }
            }
        }).executeAsync();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Needed for the Facebook login above to reach its LogInCallback.
        ParseFacebookUtils.finishAuthentication(requestCode, resultCode, data);
    }

    private void signInWithGoogle() {
        showProgress();
        // The Google account name is passed on as the e-mail of the Parse account.
        Plus.signIn(new Plus.SignInCallback() {
            @Override
            public void onSignedIn(String accountName, Person person) {
                // authenticateGoogleUser is a blocking call, so it runs in an AsyncTask off the UI
                // thread.
                new GoogleSignInTask(accountName, person).execute();
            }

            @Override
            public void onSignInFailed() {
                onSocialSignInFailed();
            }
        });
    }

    /**
     * A Facebook user without e-mail gives one first.
     */
    private void onSocialSignedIn() {
        hideProgress();
        // Every caller gets here only after a social login succeeded, so a current user exists.
        ParseUser user = ParseUser.getCurrentUser();
        AnalitycUtils.identifyEvent(user.getObjectId(), this);
        if (user.getEmail() == null) {
            Intent intent = new Intent(this, EmialActivity.class);
            // NEW_TASK with CLEAR_TASK drops the login and registration screens from the back
            // stack.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else {
            startMainActivity();
        }
    }

    private void onSocialSignInFailed() {
        hideProgress();
        LoginDialog.showDialog(this, getString(R.string.title_login_error), getString(R.string.message_social_login_failed));
    }

    @Override
    public Loader<Boolean> onCreateLoader(int id, Bundle args) {
        // Any id other than the save loader's builds the login loader from args, so that path
        // needs the Bundle built in signIn.
        if (id == Constants.SAVE_USER_INFO_LOADER_ID) {
            return new SaveUserInfoLoader(this, mFacebookUser);
        }
        return new UserLoginLoader(this, args.getString(Constants.ARG_EMAIL), args.getString(Constants.ARG_PASSWORD));
    }

    @Override
    public void onLoadFinished(Loader<Boolean> loader, Boolean signedIn) {
        // One answer per tap: the loader is dropped so that a return to this screen does not
        // deliver it again.
        getLoaderManager().destroyLoader(loader.getId());
        // The save loader belongs to the Facebook route, whose two handlers hide the progress
        // themselves.
        if (loader.getId() == Constants.SAVE_USER_INFO_LOADER_ID) {
            if (signedIn) {
                onSocialSignedIn();
            } else {
                onSocialSignInFailed();
            }
            return;
        }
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


    /**
     * Signs the Google account in, or registers it when no user has its e-mail.
     */
    private class GoogleSignInTask extends AsyncTask<Void, Void, Boolean> {

        private final String mEmail;
        private final Person mPerson;

        GoogleSignInTask(String email, Person person) {
            mEmail = email;
            mPerson = person;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return UserWorker.authenticateGoogleUser(mEmail, mPerson, getApplicationContext());
        }

        @Override
        protected void onPostExecute(Boolean signedIn) {
            // The activity may have been closed while the network call ran; no dialog or
            // navigation is started then.
            if (isFinishing()) {
                return;
            }
            if (signedIn) {
                onSocialSignedIn();
            } else {
                onSocialSignInFailed();
            }
        }
    }
}
