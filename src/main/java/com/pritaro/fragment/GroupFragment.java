/*
 * Shows one group's name, description and logo, and lets the user join or leave the group; admins
 * can also edit the description. The group id comes from the "arg_group_id" argument. onCreateView
 * shows a blocking progress dialog and requests the group, and onSuccess(GroupInfo) fills the
 * views, starts the logo load and asks whether the user is an admin. The admin answer, or either
 * failure callback, hides the dialog and reveals the content container. Joining and leaving write
 * FLGroupMember rows through Parse directly and update the subscribed flag at once. The action-bar
 * menu button saves a changed description for admins, then passes the click on to the host
 * activity.
 */
package com.pritaro.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pritaro.R;
import com.pritaro.activity.MainActivity;
import com.pritaro.database.parse.GroupWorker;
import com.pritaro.database.parse.TreasureWorker;
import com.pritaro.database.parse.UserWorker;
import com.pritaro.dialog.DialogFactory;
import com.pritaro.listener.ApiCallbackImage;
import com.pritaro.listener.GroupAdminCallback;
import com.pritaro.listener.GroupInfoCallback;
import com.pritaro.model.GroupInfo;
import com.pritaro.utils.NetworkUtils;
import com.pritaro.utils.PathUtil;
import com.pritaro.utils.io.ImageLoader;
import com.pritaro.utils.io.ImageLoaderProvider;
import com.pritaro.view.CircularImageView;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GroupFragment extends Fragment implements GroupInfoCallback, GroupAdminCallback, View.OnClickListener {
    /**
     * Request codes that let onActivityResult tell a gallery pick from a camera capture.
     */
    private static final int REQUEST_SELECT_PICTURE = 1;
    private static final int REQUEST_TAKE_PHOTO = 2;
    private Activity mActivity;
    private EditText groupDescriptionEditText;
    private TextView groupNameTextView;
    private TextView subscriptionButton;
    private TextView addImageTextView;
    /**
     * Created lazily by showProgress and set back to null by hideProgress once dismissed.
     */
    private ProgressDialog progressDialog;
    private ImageLoader imageLoader;
    /**
     * Image source for LoadPhotoAsyncTask: set before launching the camera or after a gallery
     * pick, and cleared when an image request returns without RESULT_OK.
     */
    private File imageFile;

    private GroupInfo groupInfo;
    private CircularImageView imageView;
    /**
     * Holds the running decode task so setImageView can cancel it before starting another; set
     * back to null when a task finishes.
     */
    private LoadPhotoAsyncTask photoAsyncTask;
    private String mGroupId;
    private LinearLayout llContainer;
    /**
     * Stays false until the admin check answers, so before that the menu button never saves the
     * description.
     */
    private boolean mIsAdmin;

    /**
     * The group id is stored under "arg_group_id".
     */
    public static GroupFragment newInstance(String _groupId) {
        Bundle args = new Bundle();
        args.putString("arg_group_id", _groupId);
        GroupFragment groupFragment = new GroupFragment();
        groupFragment.setArguments(args);
        return groupFragment;
    }

    private void initArguments() {
        Bundle args = getArguments();
        // Without the key, mGroupId stays null and onCreateView never requests the group.
        if (args != null && args.containsKey("arg_group_id")) {
            mGroupId = args.getString("arg_group_id");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initArguments();
        // Assigned before showProgress, which reads mActivity.isFinishing().
        mActivity = getActivity();
        imageLoader = ImageLoaderProvider.getInstance(getActivity().getApplicationContext());
        View view = inflater.inflate(R.layout.fragment_group, container, false);
        groupNameTextView = (TextView) view.findViewById(R.id.groupNameText);
        groupDescriptionEditText = (EditText) view.findViewById(R.id.descriptonTextView);
        subscriptionButton = (TextView) view.findViewById(R.id.subscriptionButton);
        llContainer = (LinearLayout) view.findViewById(R.id.llContainer_FP);
        imageView = (CircularImageView) view.findViewById(R.id.photoImageView);
        addImageTextView = (TextView) view.findViewById(R.id.addImageTextView);
        // Blocks the screen and hides the container until onSuccess(boolean), onError or onFailure
        // calls hideProgress.
        showProgress(R.string.loading);
        if (mGroupId != null) {
            GroupWorker.getGroupById(mGroupId, this);
        }
        setUI(view);
        subscriptionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // groupInfo is null until onSuccess runs, so a tap before the group has loaded,
                // or after it failed to load, does nothing.
                if (groupInfo == null) {
                    return;
                }
                if (groupInfo.isSubscribed()) {
                    // Leaving looks up this user's FLGroupMember rows for the group and deletes
                    // them in the background.
                    ParseQuery<ParseObject> parseSubscribeQuery = ParseQuery.getQuery("FLGroupMember");
                    // Leaving keys on the loaded group's Parse object id, while joining below keys
                    // on mGroupId from the arguments.
                    parseSubscribeQuery.whereEqualTo("groupID", ParseObject.createWithoutData("FLGroup", groupInfo.getParseObject().getObjectId()));
                    parseSubscribeQuery.whereEqualTo("userID", ParseObject.createWithoutData("_User", ParseUser.getCurrentUser().getObjectId()));
                    parseSubscribeQuery.findInBackground(new FindCallback<ParseObject>() {
                        @Override
                        public void done(List<ParseObject> objects, ParseException e) {
                            if (e == null && objects != null) {
                                for (int i = 0; i < objects.size(); i++) {
                                    // Every matching row is deleted, duplicates included; each
                                    // delete runs without a callback, and an empty result deletes
                                    // nothing and shows no error.
                                    objects.get(i).deleteInBackground();
                                }
                            } else {
                                // Only a failed query rolls the flag and label back to "leave"; a
                                // failed delete does not.
                                groupInfo.setSubscribed(true);
                                subscriptionButton.setText(R.string.leave);
                                Toast.makeText(mActivity, R.string.default_error, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    // The flag and the button label change right away, without waiting for the
                    // background delete or save to finish; a failure puts them back.
                    groupInfo.setSubscribed(false);
                } else {
                    ParseObject object = new ParseObject("FLGroupMember");
                    object.put("groupID", ParseObject.createWithoutData("FLGroup", mGroupId));
                    object.put("userID", ParseObject.createWithoutData("_User", ParseUser.getCurrentUser().getObjectId()));
                    object.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            if (e == null) {
                                // A successful join closes this screen through the host's back
                                // handling.
                                mActivity.onBackPressed();
                            } else {
                                e.printStackTrace();
                                groupInfo.setSubscribed(false);
                                subscriptionButton.setText(R.string.join);
                                Toast.makeText(mActivity, R.string.default_error, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    groupInfo.setSubscribed(true);
                }
                // Runs right after the flag flip, so it shows the new state before the server
                // replies; the callbacks rewrite the label only on failure.
                subscriptionButton.setText(groupInfo.isSubscribed() ? getString(R.string.leave) :
                        getString(R.string.join));

            }
        });
        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyProgress();
    }


    /**
     * Only dismisses the dialog; unlike hideProgress it neither reveals the container nor clears
     * the field.
     */
    private void destroyProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private ProgressDialog showProgress(int stringRecourse) {
        // When the activity is finishing no dialog is shown and null is returned.
        if (mActivity.isFinishing()) {
            return null;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
        } else {
            hideProgress();
        }
        // The content stays hidden while the dialog is up and reappears only through hideProgress.
        hideContainer();
        progressDialog.setTitle(getString(stringRecourse));
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.show();
        return progressDialog;
    }

    public void hideProgress() {
        // Does nothing unless the dialog is showing, so the container is revealed only when a
        // visible dialog is dismissed.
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
        setActionBar();
    }


    @Override
    public void onSuccess(GroupInfo groupInfo) {
        // Stored for the subscription button and the description save, both of which depend on it
        // being set.
        this.groupInfo = groupInfo;
        groupNameTextView.setText(groupInfo.getName());
        groupDescriptionEditText.setText(groupInfo.getDescription());
        subscriptionButton.setText(groupInfo.isSubscribed() ? getString(R.string.leave) :
                getString(R.string.join));
        // The logo request is skipped when the group has no photo, leaving the add-image hint
        // visible.
        if (groupInfo.hasPhoto()) {
            loadGroupLogo();
        }
        List<GroupInfo> list = new ArrayList<>();
        list.add(groupInfo);
        // The admin check takes a list, so the single group is wrapped; its answer arrives in
        // onSuccess(boolean).
        UserWorker.isUserGroupAdmin(list, this);
    }

    @Override
    public void onSuccess(boolean isAdmin) {
        mIsAdmin = isAdmin;
        if (isAdmin) {
            // Enabled and focusable are set together so that non-admins cannot focus the field or
            // edit the text.
            groupDescriptionEditText.setEnabled(true);
            groupDescriptionEditText.setFocusable(true);
        } else {
            groupDescriptionEditText.setEnabled(false);
            groupDescriptionEditText.setFocusable(false);
        }
        // Ends the loading sequence that started in onCreateView, revealing the filled-in content.
        hideProgress();
    }

    @Override
    public void onError(ParseException _exception) {
        // Both failure callbacks also hide the dialog, since it is not cancelable and would
        // otherwise block the screen.
        Toast.makeText(getActivity(), R.string.default_error, Toast.LENGTH_SHORT).show();
        hideProgress();
    }

    @Override
    public void onFailure(String error) {
        Toast.makeText(getActivity(), "Failed load user info", Toast.LENGTH_SHORT).show();
        hideProgress();
    }

    private void loadGroupLogo() {
        // Fetches the bytes of the group's "logo" file and decodes them with the shared image
        // loader.
        TreasureWorker.getTreasureImage(groupInfo.getParseObject(), "logo", new ApiCallbackImage() {
            @Override
            public void onSuccess(byte[] bytes) {
                Bitmap bitmap = imageLoader.decodeFile(bytes);
                imageView.setImageBitmap(bitmap);
                // The add-image hint is hidden only once a logo is actually shown.
                addImageTextView.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(String error) {
                Toast.makeText(getActivity(), "Failed to load user image", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void selectPhotoFromLibrary() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // The result comes back to onActivityResult under REQUEST_SELECT_PICTURE with the picked
        // image's Uri in the data.
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), REQUEST_SELECT_PICTURE);
    }


    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // When no app can take a photo, the method returns quietly with no message.
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = imageLoader.createPhotoFile(getActivity().getApplicationContext());
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            if (photoFile != null) {
                // The file is stored before launch because the camera writes to the EXTRA_OUTPUT
                // Uri, and onActivityResult reads the image back from imageFile, not from the
                // returned intent.
                setImageFile(photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
            } else {
                // Reached only when the photo file could not be created.
                Toast.makeText(getActivity(), getResources().getString(R.string.service_not_respond), Toast.LENGTH_LONG).show();
            }
        }
    }

    private void setImageFile(File photoFile) {
        imageFile = photoFile;
    }

    private void setImageView() {
        // An AsyncTask can run only once, so each call makes a new one, cancelling any task still
        // running so that only the latest image is shown.
        if (photoAsyncTask == null) {
            photoAsyncTask = new LoadPhotoAsyncTask();
        } else {
            photoAsyncTask.cancel(true);
            photoAsyncTask = null;
            photoAsyncTask = new LoadPhotoAsyncTask();
        }
        photoAsyncTask.execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // The camera result is read from imageFile, set by dispatchTakePictureIntent before
            // the camera launched.
            if (requestCode == REQUEST_TAKE_PHOTO) {
                setImageView();
            }
            if (requestCode == REQUEST_SELECT_PICTURE) {
                Uri selectedImageUri = data.getData();
                // The picked Uri is turned into a file path; a null path or a missing file leaves
                // imageFile and the image view unchanged.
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
            // Any non-OK result, for either request code, drops the pending image file.
            imageFile = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
        }
    }

    @Override
    public void onClick(View v) {
        // Only the action-bar menu image is handled; clicks from other views are ignored.
        if (v.getId() == R.id.action_bar_menu_imageView) {
            if (mIsAdmin) {
                // The description is saved before the click is forwarded, and only for admins.
                updateGroupDescriptionIfNeeded();
            }
            ((View.OnClickListener) mActivity).onClick(v);
        }
    }

    private void updateGroupDescriptionIfNeeded() {
        String updatedDescription = groupDescriptionEditText.getText().toString();
        // groupInfo is non-null here because mIsAdmin can only become true after
        // onSuccess(GroupInfo) has stored it.
        if (!groupInfo.getDescription().equals(updatedDescription)) {
            final String storedDescription = groupInfo.getDescription();
            // The local copy is updated before the save returns, so repeated taps do not resend
            // the same text while the request is in flight.
            groupInfo.setDescription(updatedDescription);
            GroupWorker.updateGroupInfo(groupInfo,
                    new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            // A failed save puts the stored text back, so the next tap saves the
                            // edit again.
                            if (e != null) {
                                groupInfo.setDescription(storedDescription);
                                Toast.makeText(mActivity, R.string.default_error, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
            );
        }
    }

    private void setActionBar() {
        // With any host other than MainActivity the menu listener is never registered, so onClick
        // is not reached from the action bar.
        if (mActivity instanceof MainActivity) {
            ((MainActivity) mActivity).setActionButtonVisible(true);
            ((MainActivity) mActivity).setActionButtonBackground(android.R.color.transparent);
            ((MainActivity) mActivity).setActionButtonTitle("");
            ((MainActivity) mActivity).setActionBarMenuButtonListener(this);
            ((MainActivity) mActivity).setActionBarTitle(getString(R.string.club));
        }
    }


    /**
     * Checks the chosen image in the background, then shows it. The background bitmap serves only
     * as a validity check; the displayed bitmap is decoded again from imageFile on the main
     * thread.
     */
    private class LoadPhotoAsyncTask extends AsyncTask<Void, Void, Bitmap> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            return imageLoader.decodeFileAndValidate(imageFile);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null) {
                imageView.setImageBitmap(imageLoader.decodeFile(imageFile));
                addImageTextView.setVisibility(View.GONE);
            } else {
                // An image that fails validation is not shown; a message dialog explains why, and
                // its OK button only closes it.
                final DialogFactory.CustomDialog customDialog = DialogFactory.buildDialog(getActivity(),
                        (getString(R.string.validation_message_image)),
                        getString(R.string.message));
                customDialog.setPositiveButton(R.string.button_ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        customDialog.dismiss();
                    }
                });
                customDialog.show();
            }
            // Clearing the field lets the next setImageView start a fresh task without cancelling
            // anything.
            photoAsyncTask = null;
        }
    }

    private ProgressDialog createLoadingDialog(int titleRecourse) {
        // Unlike showProgress, this dialog is not stored in progressDialog and stays cancelable,
        // so the caller must dismiss it.
        ProgressDialog progress = new ProgressDialog(getActivity());
        progress.setTitle(getString(titleRecourse));
        progress.setMessage(getString(R.string.please_wait));
        progress.show();
        return progress;
    }

    /**
     * List of available menu options
     *
     */
    private enum PhotoMenu {
        TAKE_PHOTO, CHOOSE_PHOTO
    }
}
