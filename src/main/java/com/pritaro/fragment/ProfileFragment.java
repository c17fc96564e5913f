/*
 * Shows a user profile: the signed-in user's own editable profile when no user id argument is
 * given, or another user's read-only profile when one is. onCreateView binds the views, opens a
 * blocking progress dialog and requests the user info and group list. The loaded UserInfo arrives
 * through onSuccess or onFailure, which fill the fields and close the dialog. After that, the text
 * watchers and, on the own profile, the visibility switch write edits straight into the shared
 * userInfo. A captured or picked photo is checked off the UI thread and kept in imageFile until
 * onDestroyView hands both to UserWorker.save.
 */
package com.pritaro.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.pritaro.R;
import com.pritaro.activity.BaseActivity;
import com.pritaro.activity.MainActivity;
import com.pritaro.activity.MessageActivityV2;
import com.pritaro.activity.ProfileActivity;
import com.pritaro.adapter.GroupImageAdapter;
import com.pritaro.database.parse.GroupWorker;
import com.pritaro.database.parse.TreasureWorker;
import com.pritaro.database.parse.UserWorker;
import com.pritaro.database.parse.UserWorkerLocal;
import com.pritaro.dialog.DialogFactory;
import com.pritaro.fragment.message.SendPrivateMessageFragment;
import com.pritaro.listener.ApiCallbackImage;
import com.pritaro.listener.UserGroupCallback;
import com.pritaro.listener.UserInfoCallback;
import com.pritaro.model.GroupInfo;
import com.pritaro.model.UserInfo;
import com.pritaro.utils.NetworkUtils;
import com.pritaro.utils.PathUtil;
import com.pritaro.utils.PhoneNumberGeneratorHelper;
import com.pritaro.utils.io.ImageLoader;
import com.pritaro.utils.io.ImageLoaderProvider;
import com.pritaro.view.ExpandableHeightGridView;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class ProfileFragment extends Fragment implements UserInfoCallback, View.OnClickListener {
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult to tell
     * a camera result from a gallery result.
     */
    private static final int REQUEST_TAKE_PHOTO = 2;
    private static final int REQUEST_SELECT_PICTURE = 1;

    /**
     * Bundle key for the flag that shows or hides the additional-info block; the user id uses the
     * literal key "arg_user_id".
     */
    private static final String KEY_ADDITIONAL_INFO = "additional-info";

    private TextView passwordTextView;
    private Switch hideProfileSwitch;
    private EditText firstNameEditText;
    private EditText lastNameEditText;
    private EditText mobileEditText;
    private TextView emailTextView;
    private TextView addImageTextView;
    private ImageView imageView;

    /**
     * Photo to upload on save. It is set before the camera starts or when a picked file exists. It
     * is cleared when a result is not OK or when the image fails validation.
     */
    private File imageFile;
    private ProgressDialog progressDialog;
    private LoadPhotoAsyncTask photoAsyncTask;

    /**
     * Stays null until onSuccess. The watchers, the switch listener, the save in onDestroyView and
     * the message action all check it first.
     */
    private UserInfo userInfo;
    private ImageLoader imageLoader;
    private LinearLayout llContainer;
    private LinearLayout hideProfilwSwitchcontainer;
    private LinearLayout passwordContainer;
    private Activity mActivity;
    /**
     * Null means the own profile; any value means another user's read-only profile.
     */
    private String mUserId;

    private ExpandableHeightGridView mGroupGrid;
    private LinearLayout mWrapperProfileName;
    private View mWrapperAdditionalInfo;
    /**
     * Default used when no arguments were set; initArguments overwrites it from the bundle.
     */
    private boolean mShouldShowAdditionalInfo = true;

    /**
     * Uses the two-argument factory with the additional-info block shown.
     */
    public static ProfileFragment newInstance(String _userId) {
        return newInstance(_userId, true);
    }

    public static ProfileFragment newInstance(String _userId, boolean shouldShowAdditionalInfo) {
        Bundle args = new Bundle();
        args.putString("arg_user_id", _userId);
        args.putBoolean(KEY_ADDITIONAL_INFO, shouldShowAdditionalInfo);
        ProfileFragment profileFragment = new ProfileFragment();
        profileFragment.setArguments(args);

        return profileFragment;
    }

    /**
     * With no arguments, mUserId stays null, so the fragment shows the own profile.
     */
    private void initArguments() {
        Bundle args = getArguments();
        if (args != null) {
            mUserId = args.getString("arg_user_id");
            mShouldShowAdditionalInfo = args.getBoolean(KEY_ADDITIONAL_INFO, true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu is called; it clears the menu and reapplies the custom
        // action bar.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Must run first, because restrictions, the request choice and setUI below all branch on
        // mUserId.
        initArguments();

        // Cached because showProgress, generatePhoneNumber and setActionBar use it as the host
        // activity.
        mActivity = this.getActivity();

        imageLoader = ImageLoaderProvider.getInstance(getActivity().getApplicationContext()) ;

        View view = inflater.inflate(R.layout.fragment_profile, container, false);

        mWrapperProfileName = (LinearLayout) view.findViewById(R.id.wrapper_profile_name);

        firstNameEditText = (EditText) view.findViewById(R.id.firstNameEditText);
        lastNameEditText = (EditText) view.findViewById(R.id.lastNameEditText);
        mobileEditText = (EditText) view.findViewById(R.id.mobileEditText);
        llContainer = (LinearLayout) view.findViewById(R.id.llContainer_FP);
        mGroupGrid = (ExpandableHeightGridView) view.findViewById(R.id.gridview);
        mGroupGrid.setExpanded(true);

        mWrapperAdditionalInfo = view.findViewById(R.id.wrapper_user_additional_info);

        emailTextView = (TextView) view.findViewById(R.id.emailTextView);
        passwordTextView = (TextView) view.findViewById(R.id.passwordTextView);
        imageView = (ImageView) view.findViewById(R.id.photoImageView);
        addImageTextView = (TextView) view.findViewById(R.id.addImageTextView);
         hideProfilwSwitchcontainer = (LinearLayout) view.findViewById(R.id.hide_profile_container);
        passwordContainer = (LinearLayout) view.findViewById(R.id.password_container);
        hideProfileSwitch  = (Switch) view.findViewById(R.id.switch_hide_profile);
        // Changes reach userInfo only after it has loaded and only on the own profile. On another
        // user's profile the row is hidden, and toggling has no effect.
        hideProfileSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (userInfo != null && mUserId == null){
                    userInfo.changeProfileVisiblity(b);
                }
            }
        });





        // Runs before the requests, so another user's fields are already disabled when their data
        // arrives.
        restrictions();

        // Hides the content container until hideProgress runs from onSuccess or onFailure.
        showProgress(R.string.loading);

        // When offline, only the own profile is read from the local store. Another user's profile
        // cannot be read, so it fails at once and the progress dialog is dismissed.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            if (mUserId == null)
                UserWorkerLocal.getUserInfoFromLocalDataStore(this);
            else
                onFailure(null);

        } else {

            // Online, a given id fetches that user; no id fetches the signed-in user.
            if (mUserId != null) {
                UserWorker.getUserById(mUserId, this);
            } else {
                UserWorker.getUserInfo(this);
            }
        }

        // On failure, the grid simply keeps no adapter and shows no groups.
        UserGroupCallback callback = new UserGroupCallback() {
            @Override
            public void onSuccess(List<GroupInfo> groupInfo) {
                mGroupGrid.setAdapter(new GroupImageAdapter(groupInfo, getActivity(), imageLoader));

            }

            @Override
            public void onFailure(String _message) {
            }
        };

        // Same split as the user request: the own groups, or the groups of the given user.
        if (mUserId == null) {
            GroupWorker.getUserGroup(callback);
        } else {
            GroupWorker.getUserGroup(mUserId, callback);
        }

        setUI(view);

        return view;
    }

    /**
     * For another user, the name, phone and photo views are disabled, so tapping the photo does
     * nothing. For the own profile, an example phone number is put into the phone field as a hint.
     */
    private void restrictions() {
        if (mUserId != null) {
            this.firstNameEditText.setEnabled(false);
            this.lastNameEditText.setEnabled(false);
            this.mobileEditText.setEnabled(false);
            this.imageView.setEnabled(false);

        } else {

            generatePhoneNumber();
        }
    }

    private void generatePhoneNumber() {
        String number = PhoneNumberGeneratorHelper.get(mActivity).generateExamplePhoneNumberForCountry();
        // A null or empty example leaves the layout's own hint in place.
        if (number != null && !number.isEmpty()) {
            mobileEditText.setHint(number);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes a loading dialog that is still open when the fragment is destroyed before a
        // callback arrives.
        destroyProgress();
    }


    private void destroyProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Returns null and shows nothing while the activity is finishing. Otherwise it reuses or
     * creates the dialog, hides the content and shows the dialog as non-cancelable, so the user
     * waits for the load.
     */
    private ProgressDialog showProgress(int stringRecourse) {
        ProgressDialog result = null;
        if (!mActivity.isFinishing()) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(getActivity());
            } else {
                hideProgress();
            }

            hideContainer();
            progressDialog.setTitle(getString(stringRecourse));
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.show();
            result = progressDialog;
        }

        return result;
    }



    /**
     * Acts only on a dialog that is showing. It restores the content container and drops the
     * dialog, so the next showProgress builds a fresh one.
     */
    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            showConatiner();
            progressDialog = null;
        }
    }

    private void showConatiner() {
        llContainer.setVisibility(View.VISIBLE);
    }

    private void hideContainer() {
        llContainer.setVisibility(View.GONE);
    }

    private void setUI(View view) {
        firstNameEditText.addTextChangedListener(new TextWatcherExt(R.id.firstNameEditText));
        lastNameEditText.addTextChangedListener(new TextWatcherExt(R.id.lastNameEditText));
        mobileEditText.addTextChangedListener(new TextWatcherExt(R.id.mobileEditText));

        // The password row and the hide-profile switch belong only to the own profile.
        if(this.mUserId != null) {
            this.passwordContainer.setVisibility(View.GONE);
            this.hideProfilwSwitchcontainer.setVisibility(View.GONE);
        }

        mWrapperAdditionalInfo.setVisibility(mShouldShowAdditionalInfo? View.VISIBLE: View.GONE);

        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                builder
                        .setTitle(R.string.add_photo)
                        .setItems(R.array.photoMenuArray, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // which is the tapped row of photoMenuArray, mapped to the enum by
                                // ordinal. Row 0 takes a photo and row 1 chooses one, so the array
                                // order must match PhotoMenu.
                                PhotoMenu choice = PhotoMenu.values()[which];

                                switch (choice) {
                                    case TAKE_PHOTO:
                                        dispatchTakePictureIntent();
                                        break;
                                    case CHOOSE_PHOTO:
                                        selectPhotoFromLibrary();
                                        break;
                                }
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });


        setActionBar();
    }

    @Override
    public void onSuccess(UserInfo ui) {
        // The check is a substring test on the lowercased language, so values like "hu" or "HU-hu"
        // both match.
        if (ui.getLang() != null) {
            // Hungarian order: move the first name field behind the last name
            if (ui.getLang().toLowerCase().contains("hu")) {
                View firstChild = mWrapperProfileName.getChildAt(0);
                mWrapperProfileName.removeViewAt(0);
                mWrapperProfileName.addView(firstChild);
            }


        }
        // userInfo is set before the fields are filled, so the watchers copy the values that were
        // just loaded. On the own profile the switch listener likewise writes the loaded visibility back.
        userInfo = ui;
        firstNameEditText.setText(userInfo.getFirstName());
        lastNameEditText.setText(userInfo.getLastName());
        mobileEditText.setText(userInfo.getPhone());
        emailTextView.setText(ui.getEmail());
        hideProfileSwitch.setChecked(ui.porfileHidden());
        // A fixed placeholder is shown; the real password is never shown here.
        passwordTextView.setText("passw");

        // Without a stored photo, the add-image label stays visible over the empty image view.
        if (ui.hasPhoto()) {
            loadUserPhoto();
        }

        hideProgress();
    }



    /**
     * Also called directly with null when offline and viewing another user; the message argument
     * is not used.
     */
    @Override
    public void onFailure(String s) {
        Toast.makeText(getActivity(), "Failed load user info", Toast.LENGTH_SHORT).show();
        hideProgress();
    }

    private void loadUserPhoto() {
        // Fetches the image bytes stored under IMAGE_DATA_PROPERTY on the user's Parse object. On
        // success, it decodes them into the image view and hides the add-image label.
        TreasureWorker.getTreasureImage(userInfo.getParseObject(), UserInfo.IMAGE_DATA_PROPERTY, new ApiCallbackImage() {
            @Override
            public void onSuccess(byte[] bytes) {
                Bitmap bm = imageLoader.decodeFile(bytes);
                imageView.setImageBitmap(bm);
                addImageTextView.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(String s) {
                Toast.makeText(getActivity(), "Failed to load user image", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void selectPhotoFromLibrary() {
        // The result arrives as a content Uri under REQUEST_SELECT_PICTURE and is turned into a
        // file path in onActivityResult.
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(
                Intent.createChooser(photoPickerIntent, "Select Picture"),
                REQUEST_SELECT_PICTURE);
    }

    private void dispatchTakePictureIntent() {

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // If no app can take a photo, nothing happens and no message is shown.
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {

            File photoFile = null;
            try {
                photoFile = imageLoader.createPhotoFile(getActivity().getApplicationContext());
            }
            catch (IOException ex) {
                ex.printStackTrace();
            }

            if (photoFile != null) {
                // The target file is recorded before launch because the camera writes into it
                // through EXTRA_OUTPUT and returns no data. onActivityResult then reads imageFile.
                setImageFile(photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(photoFile));
                startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
            } else {
                // If the photo file cannot be created, the camera is not started and the user sees
                // a toast.
                String message = getResources().getString(R.string.service_not_respond);
                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
            }
        }
    }

    private void setImageFile(File file) {
        imageFile = file;
    }

    /**
     * An AsyncTask instance can execute only once, so each new image needs a new task. Any task
     * still running is cancelled first, so only the latest image is processed.
     */
    private void setImageView() {
        if (photoAsyncTask == null) {
            photoAsyncTask = new LoadPhotoAsyncTask();
        }
        else {
            photoAsyncTask.cancel(true);
            photoAsyncTask = null;
            photoAsyncTask = new LoadPhotoAsyncTask();
        }

        photoAsyncTask.execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A camera result relies on imageFile set before launch. A gallery result is used only if
        // its path resolves to an existing file; otherwise the previous imageFile is kept.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_TAKE_PHOTO) {
                setImageView();
            }
            if (requestCode == REQUEST_SELECT_PICTURE) {
                Uri selectedImageUri = data.getData();
                String selectedImagePath = PathUtil.getPath(getActivity(), selectedImageUri);
                if (selectedImagePath != null) {
                    File photo = new File(selectedImagePath);
                    if (photo.exists()) {
                        setImageFile(photo);
                        setImageView();
                    }
                }
            }
        } else {
            // Any cancelled result, from either request, also drops an image chosen earlier, so
            // nothing is uploaded on save.
            imageFile = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Only the own profile is saved, and only when a network is available. Otherwise the edits
        // and the chosen image are dropped.
        if (NetworkUtils.isNetworkAvailable(getActivity()) && userInfo != null && mUserId == null) {
            UserWorker.save(userInfo, imageFile);
        }
    }

    private void setActionBar() {

        // Only these two hosts are configured. They are cast to BaseActivity, and the host itself
        // must be a View.OnClickListener for the menu button cast. The sign-out title set first is
        // replaced by the branch below.
        if (mActivity instanceof MainActivity || mActivity instanceof ProfileActivity) {
            ((BaseActivity) mActivity).setActionButtonVisible(true);
            ((BaseActivity) mActivity).setActionButtonBackground(android.R.color.transparent);
            ((BaseActivity) mActivity).setActionButtonTitle(mActivity.getString(R.string.signout));
            ((BaseActivity) mActivity).setActionBarActionListener(this);
            ((BaseActivity) mActivity).setActionBarMenuButtonListener((View.OnClickListener) mActivity);
            ((BaseActivity) mActivity).setActionBarTitle(getString(R.string.profile));
            // Another user's profile relabels the action button as send message; onClick acts on
            // it.
            if (mUserId != null) {
                ((BaseActivity) mActivity).setActionButtonTitle(mActivity.getString(R.string.send_message));
            } else {
                ((BaseActivity) mActivity).setActionButtonTitle(mActivity.getString(R.string.signout));
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        setActionBar();
    }

    /**
     * Creates a separate dialog that does not touch the progressDialog field; the caller must
     * dismiss it.
     */
    private ProgressDialog createLoadingDialog(int titleRecourse) {
        ProgressDialog progress = new ProgressDialog(getActivity());
        progress.setTitle(getString(titleRecourse));
        progress.setMessage(getString(R.string.please_wait));
        progress.show();

        return progress;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_bar_action_textView:
                // Sign out happens only on the own profile inside MainActivity. Every other case
                // opens a private message to the user behind the shown profile, once userInfo has
                // loaded; before that the tap does nothing.
                if (mActivity instanceof MainActivity && mUserId == null) {
                    ((MainActivity)mActivity).clickLogOutBtn();
                } else if (userInfo != null) {
                    Intent intent = new Intent(mActivity, MessageActivityV2.class);
                    intent.putExtra("extra_fragment", SendPrivateMessageFragment.class.getSimpleName());
                    // The recipient is the object id of the user pointer stored on the profile's
                    // Parse object.
                    intent.putExtra("extra_id", userInfo.getParseObject().getParseUser("user").getObjectId());
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * doInBackground checks and decodes imageFile off the UI thread. onPostExecute then shows the
     * image or a validation message, and clears photoAsyncTask so the next setImageView needs no
     * cancel.
     */
    private class LoadPhotoAsyncTask extends AsyncTask<Void, Void, Bitmap> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Bitmap doInBackground(Void... params) {

            return  imageLoader.decodeFileAndValidate(imageFile);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null) {
                // After a valid check, the file is decoded again on the UI thread for display; the
                // checked bitmap is only tested for null.
                imageView.setImageBitmap(imageLoader.decodeFile(imageFile));
                addImageTextView.setVisibility(View.GONE);
            } else {
                final DialogFactory.CustomDialog customDialog = DialogFactory.buildDialog(getActivity(), getString(R.string.validation_message_image), getString(R.string.message));
                customDialog.setPositiveButton(R.string.button_ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        customDialog.dismiss();
                    }
                });
                customDialog.show();
                // The rejected image is not saved in onDestroyView.
                imageFile = null;
            }

            photoAsyncTask = null;
        }
    }

    /**
     * Declaration order must match the rows of photoMenuArray, because rows are mapped by ordinal.
     */
    private enum PhotoMenu {
        TAKE_PHOTO,
        CHOOSE_PHOTO
    }

    /**
     * One watcher per field. The view id picks which UserInfo setter receives each change, so
     * edits made before userInfo loads are not kept.
     */
    private class TextWatcherExt implements TextWatcher {

        private int editTextId;

        private TextWatcherExt(int editTextId) {
            this.editTextId = editTextId;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            if (userInfo != null) {
                switch (editTextId) {
                    case R.id.firstNameEditText:
                        userInfo.setFirstName(charSequence.toString());
                        break;
                    case R.id.lastNameEditText:
                        userInfo.setLastName(charSequence.toString());
                        break;

                    case R.id.mobileEditText:
                        userInfo.setPhone(charSequence.toString());
                        break;
                }
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

}
