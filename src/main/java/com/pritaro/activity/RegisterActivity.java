/*
 * Collects name, phone, e-mail, password and an optional photo, and sends every registration route
 * through the privacy policy screen before acting on the type that screen hands back. The e-mail
 * route builds a UserInfo and runs RegisterTask off the UI thread. Facebook and Google+ are
 * forwarded to LoginActivity with the type as an extra. Photos come from the camera, which writes
 * into a file made beforehand, or from the gallery. Only a file that passes setPhoto becomes the
 * picture sent with the registration.
 */
package com.pritaro.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.pritaro.R;
import com.pritaro.activity.privacy_policy.PrivacyPolicyActivity;
import com.pritaro.database.parse.UserWorker;
import com.pritaro.dialog.LoginDialog;
import com.pritaro.enums.UserLevel;
import com.pritaro.global.Constants;
import com.pritaro.model.UserInfo;
import com.pritaro.utils.LangUtil;
import com.pritaro.utils.ParseResultCode;
import com.pritaro.utils.PathUtil;
import com.pritaro.utils.PushNotificationHelper;
import com.pritaro.utils.io.ImageLoader;
import com.pritaro.utils.io.ImageLoaderProvider;
import com.parse.ParseException;

import java.io.File;
import java.io.IOException;

/**
 * Registration with e-mail and password. The privacy policy must be accepted first; then the user
 * and its FLUserInfo are saved (UserWorker.register), the push channels are subscribed and
 * MainActivity opens with Settings ("isRegisterStart").
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "RegisterActivity";
    /**
     * The three request codes differ, so onActivityResult can tell the policy, camera and gallery
     * results apart.
     */
    private static final int REQUEST_PRIVACY_POLICY = 10;
    private static final int REQUEST_SELECT_PICTURE = 1;
    private static final int REQUEST_TAKE_PHOTO = 2;

    private ImageView ivPhoto;
    private EditText etFirstName;
    private EditText etLastName;
    private EditText etPhone;
    private EditText etEmail;
    private EditText etPassword;
    private View tvRegister;
    private View tvFacebook;
    private View tvGoogle;

    private ImageLoader mImageLoader;
    /**
     * Last photo that passed validation; null means the user registers without one.
     */
    private File mPhotoFile;
    /**
     * File the camera writes to; it is created before the camera starts and read when the result
     * arrives.
     */
    private File mCameraFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initActionBar();
        setActionBarTitle(getString(R.string.registration));
        setActionBarBackButtonEnable(true);
        setActionBarMenuButtonListener(this);
        setActionButtonVisible(false);
        mImageLoader = ImageLoaderProvider.getInstance(getApplicationContext());
        findViews();
        tvRegister.setOnClickListener(this);
        tvFacebook.setOnClickListener(this);
        tvGoogle.setOnClickListener(this);
        ivPhoto.setOnClickListener(this);
    }

    private void findViews() {
        ivPhoto = (ImageView) findViewById(R.id.ivPhoto_AR);
        etFirstName = (EditText) findViewById(R.id.etFirstName_AR);
        etLastName = (EditText) findViewById(R.id.etLastName_AR);
        etPhone = (EditText) findViewById(R.id.etPhone_AR);
        etEmail = (EditText) findViewById(R.id.etEmail_AR);
        etPassword = (EditText) findViewById(R.id.etPassword_AR);
        tvRegister = findViewById(R.id.tvRegister_AR);
        tvFacebook = findViewById(R.id.tvFacebook_AR);
        tvGoogle = findViewById(R.id.tvGoogle_AR);
    }

    @Override
    public int getContainerId() {
        return 0;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvRegister_AR:
                // Only the e-mail route is validated here; the social routes get their data from
                // the provider.
                if (validate()) {
                    openPrivacyPolicy(Constants.PARAM_SIMPLE_REGISTRATION);
                }
                break;
            case R.id.tvFacebook_AR:
                openPrivacyPolicy(Constants.PARAM_FACEBOOK_REGSTRATION);
                break;
            case R.id.tvGoogle_AR:
                openPrivacyPolicy(Constants.PARAM_GPLUS_REGISTRATION);
                break;
            case R.id.ivPhoto_AR:
                showPhotoMenu();
                break;
            case R.id.action_bar_menu_imageView:
                onBackPressed();
                break;
        }
    }

    private boolean validate() {
        // 0 means no error; otherwise it holds the string id of the first failing check, tested in
        // the order names, e-mail, password.
        int error = 0;
        // Both names must be non-blank; the phone is optional and never checked.
        if (etFirstName.getText().toString().trim().isEmpty() || etLastName.getText().toString().trim().isEmpty()) {
            error = R.string.error_empty_name;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(getEmail()).matches()) {
            error = R.string.error_invalid_email;
        } else if (etPassword.getText().toString().isEmpty()) {
            error = R.string.error_empty_password;
        }
        if (error != 0) {
            LoginDialog.showDialog(this, getString(R.string.title_register_error), getString(error));
        }
        return error == 0;
    }

    private String getEmail() {
        return etEmail.getText().toString().trim();
    }

    /**
     * The policy screen hands the registration type back with its result.
     */
    private void openPrivacyPolicy(String registrationType) {
        Intent intent = new Intent(this, PrivacyPolicyActivity.class);
        intent.putExtra(Constants.EXTRA_REGISTRATION_TYPE, registrationType);
        startActivityForResult(intent, REQUEST_PRIVACY_POLICY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera shot forgets its target file; every other cancel, a declined policy
        // included, just returns.
        if (resultCode != Activity.RESULT_OK) {
            if (requestCode == REQUEST_TAKE_PHOTO) {
                mCameraFile = null;
            }
            return;
        }
        switch (requestCode) {
            case REQUEST_PRIVACY_POLICY:
                // No field keeps the chosen route; it is read from the policy result, and a result
                // without a type does nothing.
                String registrationType = data == null ? null : data.getStringExtra(Constants.EXTRA_REGISTRATION_TYPE);
                if (Constants.PARAM_SIMPLE_REGISTRATION.equals(registrationType)) {
                    // createUserInfo reads the form now, after the policy was accepted, so edits
                    // made before that count.
                    new RegisterTask(createUserInfo(), mPhotoFile).execute();
                } else if (registrationType != null) {
                    // Facebook and Google+ sign the account up on the sign-in screen.
                    startActivity(new Intent(this, LoginActivity.class).putExtra(Constants.EXTRA_REGISTRATION_TYPE, registrationType));
                    finish();
                }
                break;
            case REQUEST_TAKE_PHOTO:
                setPhoto(mCameraFile);
                break;
            case REQUEST_SELECT_PICTURE:
                // PathUtil turns the content URI into a file path; with no data or no path the
                // current photo is kept.
                String path = data == null ? null : PathUtil.getPath(this, data.getData());
                if (path != null) {
                    setPhoto(new File(path));
                }
                break;
        }
    }

    private UserInfo createUserInfo() {
        UserInfo userInfo = new UserInfo();
        userInfo.setFirstName(etFirstName.getText().toString().trim());
        userInfo.setLastName(etLastName.getText().toString().trim());
        userInfo.setPhone(etPhone.getText().toString().trim());
        userInfo.setEmail(getEmail());
        userInfo.setPassword(etPassword.getText().toString());
        // Language and starting level come from the app, not from the form.
        userInfo.setLang(LangUtil.getLang());
        userInfo.setLevel(UserLevel.USER_LEVEL_WELCOME_IN_FIND_LOST.getUserLevel());
        return userInfo;
    }

    private void showPhotoMenu() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.add_photo)
                .setItems(R.array.photoMenuArray, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The items are [take photo, choose from library].
                        if (which == 0) {
                            takePhoto();
                        } else {
                            selectPhotoFromLibrary();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With no camera app on the device the menu choice does nothing.
        if (intent.resolveActivity(getPackageManager()) == null) {
            return;
        }
        try {
            mCameraFile = mImageLoader.createPhotoFile(getApplicationContext());
        } catch (IOException e) {
            mCameraFile = null;
        }
        if (mCameraFile == null) {
            Toast.makeText(this, R.string.service_not_respond, Toast.LENGTH_LONG).show();
            return;
        }
        // EXTRA_OUTPUT makes the camera write the full image into mCameraFile, which is what
        // setPhoto reads on return.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCameraFile));
        startActivityForResult(intent, REQUEST_TAKE_PHOTO);
    }

    private void selectPhotoFromLibrary() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(Intent.createChooser(intent, getString(R.string.add_photo)), REQUEST_SELECT_PICTURE);
    }

    /**
     * A picture the image validation rejects is not used.
     */
    private void setPhoto(File file) {
        // decodeFileAndValidate serves only as a check here; the preview is decoded again below.
        if (file == null || !file.exists() || mImageLoader.decodeFileAndValidate(file) == null) {
            LoginDialog.showDialog(this, getString(R.string.message), getString(R.string.validation_message_image));
            return;
        }
        // The previous photo is replaced only after the new one has passed every check.
        mPhotoFile = file;
        ivPhoto.setImageBitmap(mImageLoader.decodeFile(file));
    }

    private void onRegistered() {
        // Push channels are subscribed only once the account has been created.
        PushNotificationHelper.subscribeToAllChannel();
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("isRegisterStart", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    private void showRegisterError(int resultCode) {
        int message;
        switch (resultCode) {
            case ParseResultCode.EMAIL_ALREADY_TAKEN:
            // Reached through the pre-check in RegisterTask or through Parse's own answer at
            // sign-up, and both show the same message.
            case ParseException.USERNAME_TAKEN: // the account name is the e-mail
                message = R.string.error_email_taken;
                break;
            case ParseResultCode.INVALID_EMAIL_ADDRESS:
                message = R.string.error_invalid_email;
                break;
            default:
                message = R.string.default_error;
                break;
        }
        LoginDialog.showDialog(this, getString(R.string.title_register_error), getString(message));
    }


    /**
     * Checks that the e-mail is free, then signs the user up. The result is a ParseResultCode or
     * the code of the ParseException the server answered with.
     */
    private class RegisterTask extends AsyncTask<Void, Void, Integer> {

        private final UserInfo mUserInfo;
        private final File mPhoto;

        RegisterTask(UserInfo userInfo, File photo) {
            mUserInfo = userInfo;
            mPhoto = photo;
        }

        @Override
        protected void onPreExecute() {
            showProgress();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Looks the e-mail up before signing up, so a taken address gets EMAIL_ALREADY_TAKEN
            // without a failed sign-up.
            if (UserWorker.isUserExists(mUserInfo.getEmail())) {
                return ParseResultCode.EMAIL_ALREADY_TAKEN;
            }
            try {
                UserWorker.register(mUserInfo, mPhoto);
                return ParseResultCode.SUCCESS;
            } catch (ParseException e) {
                Log.e(TAG, "register: " + e.getMessage());
                // The Parse error code is returned as it is, so showRegisterError can map it;
                // codes it does not list fall back to the default message.
                return e.getCode();
            }
        }

        @Override
        protected void onPostExecute(Integer resultCode) {
            // The progress is hidden before the finishing check, so it is cleared even when the
            // activity is closing.
            hideProgress();
            if (isFinishing()) {
                return;
            }
            if (resultCode == ParseResultCode.SUCCESS) {
                onRegistered();
            } else {
                showRegisterError(resultCode);
            }
        }
    }
}
