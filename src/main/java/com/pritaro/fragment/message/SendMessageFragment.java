/*
 * Runs the compose screen for a group message: it loads the user's owned groups into a spinner,
 * lets the user attach one picture (camera or gallery) and one map location, then validates the
 * subject and body and saves the message through MessagesWorker. onAttach stores the host
 * activity, and every later step relies on it. onCreateView finds the views and fills any data
 * already held, and onResume starts the group download, whose callback fills the spinner and
 * reveals the form. The picture and location travel through fields (mImage, mImageFile, mLatLng)
 * that survive view recreation because the instance is retained. The visibility of the progress
 * bar doubles as a busy flag that blocks a second send.
 */
package com.pritaro.fragment.message;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.pritaro.R;
import com.pritaro.activity.MessageActivityV2;
import com.pritaro.activity.PurchaseActivity;
import com.pritaro.activity.SendVideoActivity;
import com.pritaro.activity.SetLocationActivity;
import com.pritaro.database.parse.GroupWorker;
import com.pritaro.database.parse.MessagesWorker;
import com.pritaro.database.parse.TreasureWorker;
import com.pritaro.dialog.DialogFactory;
import com.pritaro.dialog.NetworkIsNotAvailableAlertDialog;
import com.pritaro.listener.ApiCallbackImage;
import com.pritaro.listener.GroupAdminListCallback;
import com.pritaro.listener.UserGroupCallback;
import com.pritaro.manager.MapManager;
import com.pritaro.model.GroupInfo;
import com.pritaro.model.GroupMessage;
import com.pritaro.model_event.UserInfoDownloadedEvent;
import com.pritaro.utils.ConvertFloatToDip;
import com.pritaro.utils.KeyboardHelper;
import com.pritaro.utils.NetworkUtils;
import com.pritaro.utils.SwooshSoundHelper;
import com.pritaro.utils.io.ImageLoader;
import com.pritaro.utils.io.ImageLoaderProvider;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.makeramen.RoundedImageView;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.SaveCallback;
import com.segment.analytics.Analytics;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;

public class SendMessageFragment extends Fragment implements View.OnClickListener, UserGroupCallback, GroupAdminListCallback, AdapterView.OnItemSelectedListener {

    /**
     * Saved-state keys; the latitude and longitude are always written as a pair, so onCreate reads
     * the longitude only when the latitude key is present.
     */
    public static final String EXTRA_LAT = "extra_lat";
    public static final String EXTRA_LON = "extra_lon";
    /**
     * Holds the absolute path of the current picture file, so the picture can be decoded again
     * after recreation.
     */
    public static final String EXTRA_PICTURE = "extra_picture";
    /**
     * Argument key for the group name passed to newInstance; initHeaderData uses it to preselect a
     * group until the user picks one.
     */
    private static final String KEY_GROUP_NAME = "extra-group-name";
    /**
     * The line limit is enforced twice: the key listener blocks Enter at 4 lines, and the text
     * watcher reverts any edit that leaves more than 4 lines.
     */
    public final static int MAX_LINES = 4;
    /**
     * Read from saved state into mUuid by restoreState.
     */
    private static final String PARAM_MESSAGE_ID = "param_message_id";
    /**
     * Request codes for startActivityForResult; onResult dispatches on them, so each value must
     * stay distinct.
     */
    private static final int REQUEST_SET_LOCATION = 3;
    private static final int REQUEST_SEND_VIDEO = 4;
    private static final int REQUEST_PURCHASE_TREASURE = 10101;
    private static final int REQUEST_TAKE_PHOTO = 1;
    private static final int REQUEST_SELECT_PICTURE = 2;
    private MessageActivityV2 mActivity;
    private GroupInfo mGroupInfo;
    private TextView tvTranslate;
    private View mHeaderView, mSubjectView, mMessageView, mPickers;
    private View mRewardView;
    private View mShareView;
    private ScrollView swScrollView;
    private TextView tvTime, tvType, tvSubjet;
    private EditText tvSubjectName;
    private Spinner tvName;
    private EditText etMessage, etReward;
    private TextView tvAddImage;
    private ImageView ivTakePhoto, ivSetLocation, ivBigImage;
    /**
     * True once a photo menu item was chosen, a picture was shown on resume, or the user confirmed
     * sending without one; while false, sending first asks about the missing picture.
     */
    private boolean mIsTakePhotoClicked;
    /**
     * The current picture file; for the camera it is set before launch, because the camera writes
     * into this file rather than returning the image.
     */
    private File mImage;
    private LatLng mLatLng;
    private GoogleMap mMap;
    private Marker mMarker;
    private MapView mvMap;
    private TextView tvSetLocation, tvShare;
    private LinearLayout llPickersContainer;
    private RelativeLayout rlMapContainer;
    private View mMapWrapper;
    private CircleImageView ivCircularImage;
    private RoundedImageView ivSubject;
    /**
     * Groups from GroupWorker.getOwnedGroups, or null until they arrive; spinner position i maps
     * to element i, because the adapter is filled in list order.
     */
    private List<GroupInfo> mGroupInfos;
    /**
     * Set by downloadComplete; it stops downloadData from fetching again on later resumes and
     * decides whether the form or the progress bar is shown.
     */
    private boolean mIsDownloaded;
    private ProgressBar pbDownloadIndicator;
    /**
     * Null until saveMessage builds a message; saveCallback uses it to choose between finishing
     * and going back.
     */
    private GroupMessage mGroupMessage;
    /**
     * Starts at -1 through initValuables and is replaced only by a purchase result.
     */
    private int mPosition;
    private boolean mIsBroadcast;
    private String mReward;
    private Date mExpirationDay;
    private Switch swShareProfile;
    private Intent mData;
    private int mRequestCode, mResultCode;
    /**
     * The last picture confirmed by the camera or returned by the gallery; handleTakePhoto
     * restores it into mImage when the camera is cancelled.
     */
    private File mImageFile;
    /**
     * Kept so each new validation warning cancels the previous one instead of queuing behind it.
     */
    private Toast mToast;
    private ImageLoader imageLoader;
    private String mUuid;
    /**
     * Snapshot of the text taken in beforeTextChanged, used to undo a message edit that goes past
     * MAX_LINES.
     */
    private String mMaxText;
    /**
     * Callback from parse when we save message.
     */
    private SaveCallback saveCallback = new SaveCallback() {
        @Override
        public void done(ParseException e) {
            if (e == null) {
                // The save can complete after the user has left, so the screen is closed only
                // while the fragment is attached and the activity is still running.
                if (isAdded() && !mActivity.isFinishing()) {
                    // With a built message the activity is finished outright; otherwise back
                    // navigation is used.
                    if (mGroupMessage != null) {
                        mActivity.finish();
                    } else {
                        mActivity.onBackPressed();
                    }

                    showSendMessage();
                }

                // The sound plays on every successful save, even when the screen was no longer
                // attached.
                SwooshSoundHelper.play(mActivity);
            }
            // Runs on success and on failure, so after an error the form is shown again with its
            // contents intact; no error message is shown.
            hideProgress();
        }
    };

    private void showSendMessage() {
        Toast toast = Toast.makeText(mActivity, R.string.send_message_ok, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    // Blocks the enter key once the message reaches the line limit
    private View.OnKeyListener mKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN &&
                    ((EditText) v).getLineCount() >= MAX_LINES) {
                return true;
            }

            return false;
        }
    };

    @Override
    public void onFailure(String _error) {
    }

    @Override
    public void onSuccess(List<GroupInfo> _groupInfo) {
        mGroupInfos = _groupInfo;
        initHeaderData();
    }

    @Override
    public void onError(ParseException e) {
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

        // Position i indexes mGroupInfos directly; the group's "logo" image is fetched
        // asynchronously and decoded by the shared ImageLoader.
        TreasureWorker.getTreasureImage(mGroupInfos.get(i).getParseObject(), "logo", new ApiCallbackImage() {
            @Override
            public void onSuccess(byte[] image) {
                Bitmap bitmap = imageLoader.decodeFile(image);
                ivCircularImage.setImageBitmap(bitmap);
            }

            @Override
            public void onFailure(String error) {
                Toast.makeText(mActivity, "Failed to load group image", Toast.LENGTH_SHORT).show();
                // On failure the default profile photo replaces any logo from an earlier
                // selection.
                ivCircularImage.setImageResource(R.drawable.profile_photo);
            }
        });

        // The selected group is stored at once, without waiting for the logo, so a send uses it
        // even if the image fails to load.
        mGroupInfo = mGroupInfos.get(i);

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Keeping the group name in the arguments lets it survive recreation by the fragment manager.
     */
    public static SendMessageFragment newInstance(String _groupName) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_GROUP_NAME, _groupName);
        SendMessageFragment fragment = new SendMessageFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity _activity) {
        super.onAttach(_activity);
        // The host must be MessageActivityV2, or this cast throws ClassCastException; the action
        // bar helpers and the treasure fields used later live on that class.
        mActivity = (MessageActivityV2) _activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained fragment keeps its fields across configuration changes and skips onCreate
        // then, so the bundle branches below restore state only when the fragment itself was
        // recreated.
        setRetainInstance(true);
        restoreState(savedInstanceState);

        Analytics.with(mActivity).screen(null, "ComposeMessage");
        initValuables();
        // Uses the application context so the loader singleton does not keep this activity alive.
        imageLoader = ImageLoaderProvider.getInstance(getActivity().getApplicationContext());

        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(EXTRA_LAT)) {
                mLatLng = new LatLng(savedInstanceState.getDouble(EXTRA_LAT), savedInstanceState.getDouble(EXTRA_LON));
            }
            if (savedInstanceState.containsKey(EXTRA_PICTURE)) {
                mImage = new File(savedInstanceState.getString(EXTRA_PICTURE));
            }
        }
    }

    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // A missing key yields an empty string rather than null.
            mUuid = savedInstanceState.getString(PARAM_MESSAGE_ID, "");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is written when no location or picture is set, and onCreate checks for each key
        // before reading it.
        if (mLatLng != null) {
            outState.putDouble(EXTRA_LAT, mLatLng.latitude);
            outState.putDouble(EXTRA_LON, mLatLng.longitude);
        }

        if (mImage != null) {
            outState.putString(EXTRA_PICTURE, mImage.getAbsolutePath());
        }

    }

    private void initValuables() {
        mPosition = -1;
    }

    @Override
    public final View onCreateView(LayoutInflater _inflater, @Nullable ViewGroup _container, @Nullable Bundle _bundle) {
        View view = _inflater.inflate(R.layout.fragment_send_message, _container, false);
        // The action bar is set up before the views, and its send view is wired to this fragment
        // later in initListeners.
        initActionBar();

        findUI(view);

        // The order matters: findUI must run first, because every later step uses the fields it
        // assigns.
        fillPossibleDataToUI();

        initListeners();

        // On a retained instance, the groups and location from the previous view are already
        // present, so the spinner and map are refilled at once without waiting for a download.
        fillDataToUI();

        setUpVisibility();

        // MapView needs the fragment's lifecycle calls forwarded: onCreate here, and onResume,
        // onPause, onDestroy and onLowMemory in the matching callbacks.
        mvMap.onCreate(_bundle);

        return view;
    }

    private void fillDataToUI() {
        // Draws the remembered location on the newly inflated map.
        if (mLatLng != null) {
            setLatLng(mLatLng);
        }

        initHeaderData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration is paired with unregister in onPause, so events are handled only while the
        // screen is resumed.
        EventBus.getDefault().register(this);
        // Does nothing once the groups have loaded.
        downloadData();

        mvMap.onResume();

        // A picture file kept across a pause or recreation is decoded again, and the picture is
        // marked present so the send step skips the missing-picture prompt.
        if (mImage != null) {
            Bitmap myBitmap = ImageLoaderProvider.getInstance(mActivity).decodeFile(mImage);
            ivBigImage.setImageBitmap(myBitmap);
            setVisibilityWhenPictureDownloaded();
        }
    }

    /**
     * Public so EventBus can find it by name; each UserInfoDownloadedEvent rebuilds the spinner.
     */
    public void onEvent(UserInfoDownloadedEvent _event) {
        initHeaderData();
    }

    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);
        mvMap.onPause();
        super.onPause();

    }

    private void initActionBar() {
        mActivity.setTitleActonBar(mActivity.getString(R.string.title_activity_message));
        // The first call takes a color resource and the second sets the button text.
        mActivity.setActionTextViewResource(android.R.color.transparent);
        mActivity.setActionTextViewResource(mActivity.getString(R.string.send));
    }


    private void downloadData() {
        if (!mIsDownloaded) {
            // The groups arrive later through onSuccess or onFailure of this fragment.
            GroupWorker.getOwnedGroups(this);
        }
    }

    private void findUI(View _view) {
        swScrollView = (ScrollView) _view.findViewById(R.id.svScrollView_FReM);
        pbDownloadIndicator = (ProgressBar) _view.findViewById(R.id.pbDownloadIndicator_FReM);

        mHeaderView = _view.findViewById(R.id.header_FReM);
        findHeaderUI(mHeaderView);

        mSubjectView = _view.findViewById(R.id.subject_FReM);
        findSubjectUI(mSubjectView);

        mMessageView = _view.findViewById(R.id.message_FReM);
        findMessageUI(mMessageView);

        mPickers = _view.findViewById(R.id.pickers_FReM);
        findPickersUI(mPickers);

        tvTranslate = (TextView) mMessageView.findViewById(R.id.tvTranslate_IMCM);
    }

    private void findHeaderUI(View _view) {
        tvType = (TextView) _view.findViewById(R.id.tvType_IHM);
        tvTime = (TextView) _view.findViewById(R.id.tvTime_IHM);
        tvName = (Spinner) _view.findViewById(R.id.tvName_IHM);
        ivCircularImage = (CircleImageView) _view.findViewById(R.id.ivCircularImage_IHM);
    }

    private void findSubjectUI(View _view) {
        tvSubjet = (TextView) _view.findViewById(R.id.tvSubject_ISM);
        tvSubjectName = (EditText) _view.findViewById(R.id.tvSubjectName_ISM);
        ivSubject = (RoundedImageView) _view.findViewById(R.id.ivSubject_ISM);
    }

    private void findMessageUI(View _view) {
        etMessage = (EditText) _view.findViewById(R.id.etMessage_IMCM);
    }

    private void findPickersUI(View _view) {
        // The pickers root is itself the LinearLayout container.
        llPickersContainer = (LinearLayout) _view;
        tvAddImage = (TextView) _view.findViewById(R.id.tvTakePhoto_IPiM);
        tvSetLocation = (TextView) _view.findViewById(R.id.tvSetLocation_IPeM);
        rlMapContainer = (RelativeLayout) _view.findViewById(R.id.rlMapContainer_IPeM);
        mMapWrapper = _view.findViewById(R.id.vFragmentClickWrapper_IPeM);
        ivBigImage = (ImageView) _view.findViewById(R.id.ivBigImage_IPeM);
        ivTakePhoto = (ImageView) _view.findViewById(R.id.ivTakePhoto_IPeM);
        ivSetLocation = (ImageView) _view.findViewById(R.id.ivSetLocation_IPeM);
        mvMap = (MapView) _view.findViewById(R.id.mvMap_IPeM);
    }

    /**
     * Method for filling data to ui.
     */
    private void fillPossibleDataToUI() {
        tvType.setText(mActivity.getString(R.string.to));
    }

    private void loadImage(String _url, ImageView _imageView, int _resoucreError) {
        // Loads the URL into the view, fitted and center-cropped; one resource serves as both
        // placeholder and error image.
        Picasso.with(mActivity).load(_url).centerCrop().fit().error(_resoucreError).placeholder(_resoucreError).into
                (_imageView);
    }

    private void loadImage(File _url, ImageView _imageView, int _resoucreError) {
        Picasso.with(mActivity).load(_url).centerCrop().fit().error(_resoucreError).placeholder(_resoucreError).into
                (_imageView);
    }

    private void initListeners() {
        // Both listeners are needed: the key listener stops Enter at the limit, and the watcher
        // catches edits that add lines another way, such as pasting or wrapping.
        if (etMessage != null) {
            etMessage.addTextChangedListener(new TextChangedListener(etMessage));
            etMessage.setOnKeyListener(mKeyListener);
        }

        if (etReward != null) {
            etReward.addTextChangedListener(new TextChangedListener(etReward));
        }

        if (swShareProfile != null) {
            tvShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    swShareProfile.performClick();
                }
            });
        }

        // Clicks on the action bar views reach onClick; the send text view is matched there by its
        // id.
        mActivity.setListenerToActionBarViews(this);

        tvSetLocation.setOnClickListener(this);
        tvAddImage.setOnClickListener(this);
        mMapWrapper.setOnClickListener(this);
        ivBigImage.setOnClickListener(this);
        mSubjectView.setOnClickListener(this);
    }

    private void setUpVisibility() {
        tvTranslate.setVisibility(View.GONE);

        // The form stays hidden behind the progress bar until the groups load; showProgress and
        // hideProgress toggle the same pair during a save.
        if (mIsDownloaded) {
            swScrollView.setVisibility(View.VISIBLE);
            pbDownloadIndicator.setVisibility(View.GONE);
        } else {
            swScrollView.setVisibility(View.GONE);
            pbDownloadIndicator.setVisibility(View.VISIBLE);
        }

    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        // The retained instance outlives its view: each view's MapView is destroyed with it, and
        // the next view gets its own map.
        mvMap.onDestroy();
        mMap = null;
    }

    @Override public void onLowMemory() {
        super.onLowMemory();
        mvMap.onLowMemory();
    }

    @Override
    public void onClick(View _view) {
        // The click wrapper sits over the map so that a tap on the map opens the location picker
        // instead of moving the map.
        switch (_view.getId()) {
            case R.id.tvSetLocation_IPeM:
            case R.id.vFragmentClickWrapper_IPeM:
                openMapFragment();
                break;

            case R.id.tvTakePhoto_IPiM:
            case R.id.ivBigImage_IPeM:
                openSelectPictureDialog();
                break;

            case R.id.action_bar_action_textView:
                // The keyboard is hidden before validation so that warnings and dialogs are not
                // covered.
                KeyboardHelper.getInstance(mActivity).hideKeyboard(_view.getWindowToken());
                replyMessageBtnIsCliked();
                break;
            default:
                break;
        }

    }

    private void openSelectPictureDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(R.string.add_photo)
                .setItems(R.array.photoMenuArray, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface _dialog, int _which) {
                        // The item index maps by declaration order: 0 is TAKE_PHOTO and 1 is
                        // CHOOSE_PHOTO, so the array's items must keep that order.
                        PhotoMenu choice = PhotoMenu.values()[_which];
                        // The flag is set once an item is chosen, even if the camera or gallery is
                        // later cancelled.
                        mIsTakePhotoClicked = true;
                        switch (choice) {
                            case TAKE_PHOTO:
                                dispatchTakePictureIntent();
                                break;

                            case CHOOSE_PHOTO:
                                selectPhotoFromLibrary();
                                break;
                            default:
                                break;
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface _dialog, int _id) {
                        _dialog.dismiss();
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(mActivity.getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = ImageLoaderProvider.getInstance(mActivity).createPhotoFile(mActivity
                        .getApplicationContext());
            } catch (IOException ex) {
                ex.printStackTrace();// Error occurred while creating the File
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The file is recorded before launch because the camera writes the full image
                // there; mImageFile still holds the previous picture in case the camera is
                // cancelled.
                setImageFile(photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
            } else {
                // When no camera activity resolves, the method does nothing at all; this toast
                // covers only a failure to create the file.
                Toast.makeText(mActivity, getResources().getText(R.string.service_not_respond), Toast.LENGTH_LONG)
                        .show();
            }
        }
    }

    private void setImageFile(File _photoFile) {
        mImage = _photoFile;
    }

    private void selectPhotoFromLibrary() {
        // The gallery returns a content Uri, which handleSelectPicture turns into a file path
        // through getPath.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, REQUEST_SELECT_PICTURE);
    }

    private void openMapFragment() {
        Intent intent = new Intent(mActivity, SetLocationActivity.class);
        // Passes the current location, possibly null, so the picker can start from it;
        // handleSetLocation reads back the same key.
        intent.putExtra("lat_lng_object", mLatLng);
        startActivityForResult(intent, REQUEST_SET_LOCATION);
    }


    private void replyMessageBtnIsCliked() {
        // A visible progress bar means the groups are still loading or a save is running, so the
        // tap is ignored and no second save can start.
        if (pbDownloadIndicator.getVisibility() != View.VISIBLE) {
            validateMessageAndSend();
        }
    }

    private void validateMessageAndSend() {

        if (mToast != null) {
            mToast.cancel();
        }

        // The subject is checked before the body, and only the first failure is shown; text made
        // only of spaces counts as filled.
        if (tvSubjectName.getText() == null || tvSubjectName.getText().toString().isEmpty()) {
            mToast = Toast.makeText(mActivity, R.string.empty_subject_warning, Toast.LENGTH_LONG);
            mToast.setGravity(Gravity.CENTER, 0, 0);
            mToast.show();


        } else if (etMessage.getText() == null || etMessage.getText().toString().isEmpty()) {
            mToast = Toast.makeText(mActivity, R.string.empty_text_warning, Toast.LENGTH_LONG);
            mToast.setGravity(Gravity.CENTER, 0, 0);
            mToast.show();
        } else {

            // Choosing OK sends without a picture and sets the flag, so later sends are not asked
            // again; Cancel leaves the form unchanged.
            if (!mIsTakePhotoClicked) {

                final DialogFactory.CustomDialog customDialog = DialogFactory.buildDialog(mActivity, getString(R.string.picture_is_not_taked), getString(R
                        .string.take_photo));

                customDialog.setPositiveButton(R.string.button_ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        customDialog.dismiss();
                        mIsTakePhotoClicked = true;
                        saveActionDependsOnActivityType();
                    }

                });

                customDialog.setNegativeButton(R.string.cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        customDialog.dismiss();
                    }
                });

                customDialog.show();

            } else {
                saveActionDependsOnActivityType();
            }
        }
    }

    private void saveActionDependsOnActivityType() {
        // Without a network a dialog is shown and nothing is sent or queued; the user must tap
        // send again.
        if (checkInternet()) {
            saveMessage();
        }
    }

    private void saveMessage() {
        // Each send builds a fresh message from the current field values.
        mGroupMessage = new GroupMessage();
        mGroupMessage.setBody(etMessage.getText().toString());
        mGroupMessage.setSubject(tvSubjectName.getText().toString());
        // The group is the last one stored by onItemSelected.
        mGroupMessage.setGroup(mGroupInfo);

        if (mLatLng != null) {
            mGroupMessage.setLocation(mLatLng);
        }

        mGroupMessage.setGroupToMembers(true);

        // The upload uses the bitmap currently shown rather than the file; the drawable is null
        // when no picture was set.
        BitmapDrawable b = (BitmapDrawable) ivBigImage.getDrawable();

        if (b == null) {
            MessagesWorker.saveGroupMessage(mGroupMessage, null, saveCallback);
        } else {
            MessagesWorker.saveGroupMessage(mGroupMessage, b.getBitmap(), saveCallback);

        }

        // The form is hidden right after the save starts, and saveCallback shows it again.
        showProgress();
    }

    private void showProgress() {
        swScrollView.setVisibility(View.GONE);
        pbDownloadIndicator.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        swScrollView.setVisibility(View.VISIBLE);
        pbDownloadIndicator.setVisibility(View.GONE);
    }

    private boolean checkInternet() {
        if (!NetworkUtils.isNetworkAvailable(mActivity)) {
            NetworkIsNotAvailableAlertDialog networkIsNotAvailableAlertDialog = new NetworkIsNotAvailableAlertDialog();
            networkIsNotAvailableAlertDialog.show(mActivity.getFragmentManager(), "dialog");
            return false;
        } else {
            return true;
        }
    }

    private void startPurchaseActivity() {
        // The treasure details are read from fields on the host activity.
        Intent intent = new Intent(mActivity, PurchaseActivity.class);
        intent.putExtra("extra_name_treasure", mActivity.mTreasureName);
        intent.putExtra("extra_date", mActivity.mExpirationDate);
        intent.putExtra("extra_image", mActivity.mTreasureImageUrl);
        intent.putExtra("extra_category_id", mActivity.mCategoryId);
        startActivityForResult(intent, REQUEST_PURCHASE_TREASURE);
    }

    @Override
    public void onActivityResult(int _requestCode, int _resultCode, Intent _data) {
        super.onActivityResult(_requestCode, _resultCode, _data);
        // Results for requests started from this fragment arrive here; onResult ignores unknown
        // request codes.
        onResult(_requestCode, _resultCode, _data);
    }

    private void onResult(int _requestCode, int _resultCode, Intent _data) {
        if (_requestCode == REQUEST_PURCHASE_TREASURE) {
            handlePurchaseResult(_resultCode, _data);
        } else if (_requestCode == REQUEST_TAKE_PHOTO) {
            handleTakePhoto(_resultCode, _data);
        } else if (_requestCode == REQUEST_SELECT_PICTURE) {
            handleSelectPicture(_resultCode, _data);
        } else if (_requestCode == REQUEST_SET_LOCATION) {
            handleSetLocation(_resultCode, _data);
        }
    }

    private void handlePurchaseResult(int _resultCode, Intent _data) {
        // On OK the purchase data becomes the activity's result, and the date and position
        // (default -1) are stored before saving; any other result closes the activity without
        // saving.
        if (_resultCode == Activity.RESULT_OK) {
            mActivity.setResult(Activity.RESULT_OK, _data);
            mExpirationDay = (Date) _data.getSerializableExtra("extra_date");
            mPosition = _data.getIntExtra("extra_position", -1);
            saveMessage();
        } else {
            mActivity.finish();
        }
    }

    private void handleTakePhoto(int _resultCodem, Intent _data) {
        // Anything other than cancel is treated as success, including custom result codes. A
        // cancelled camera goes back to the picture taken or picked before.
        if (_resultCodem != Activity.RESULT_CANCELED) {
            if (mImage != null) {
                // A confirmed picture becomes the fallback for any later cancelled capture.
                mImageFile = mImage;
                Bitmap myBitmap = ImageLoaderProvider.getInstance(mActivity).decodeFile(mImage);
                setBitmapToImage(myBitmap);
            }
        } else {
            mImage = mImageFile;
        }
    }

    private void handleSelectPicture(int _resultCode, Intent _data) {
        if (_resultCode != Activity.RESULT_CANCELED) {
            // A null Uri, or a row with no file path, makes getPath return null; the picture then
            // stays as it was.
            String path = getPath(_data.getData());
            if (path != null) {
                // Both fields point to the picked path, so a later cancelled camera capture falls
                // back to this picture.
                mImage = new File(path);
                mImageFile = new File(path);
                Bitmap myBitmap = ImageLoaderProvider.getInstance(mActivity).decodeFile(mImageFile);
                setBitmapToImage(myBitmap);
            }
        }
    }

    private void setBitmapToImage(Bitmap myBitmap) {
        // The null check allows for a layout without the add-image text.
        if (tvAddImage != null) {
            tvAddImage.setVisibility(View.GONE);
        }

        ivTakePhoto.setVisibility(View.GONE);
        ivBigImage.setVisibility(View.VISIBLE);
        ivBigImage.setImageBitmap(myBitmap);
        ivBigImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    /**
     * Resolves a Uri to a file path by asking MediaStore for the DATA column, and only the first
     * row is read; when the query returns no cursor, the Uri's own path is used, as for a file
     * Uri.
     */
    public String getPath(Uri uri) {
        if (uri != null) {
            String[] projection = {MediaStore.Images.Media.DATA};
            Cursor cursor = mActivity.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null) {
                // Throws IllegalArgumentException if the provider has no DATA column.
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                String path = cursor.getString(column_index);
                cursor.close();
                return path;
            }
            return uri.getPath();
        }
        return null;
    }

    private void handleSetLocation(int _resultCode, Intent _data) {
        if (_resultCode != Activity.RESULT_CANCELED) {
            // Reads the key that openMapFragment sends; a result that is not a cancel, including
            // custom codes, counts as a chosen location.
            setLatLng((LatLng) _data.getParcelableExtra("lat_lng_object"));
        }
    }

    /**
     * On the first call there is no map, so the map area is shown, the location prompts are
     * hidden, and the map is requested asynchronously; the marker is then placed at the captured
     * latLng once the map is ready. Later calls move the existing marker and animate the camera.
     */
    private void setLatLng(final LatLng latLng) {
        mLatLng = latLng;

        // mMap stays null until onMapReady runs and is reset in onDestroyView, so each new view
        // gets its own map and marker.
        if (mMap == null) {
            rlMapContainer.setVisibility(View.VISIBLE);
            tvSetLocation.setVisibility(View.GONE);
            ivSetLocation.setVisibility(View.GONE);

            mvMap.getMapAsync(new OnMapReadyCallback() {

                @Override public void onMapReady(GoogleMap googleMap) {

                    mMap = googleMap;
                    mMap.getUiSettings().setZoomControlsEnabled(false);
                    mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

                    mMarker = MapManager.setMark(mMap, latLng, MapManager.ZOOM_LEVEL_BUILDINGS);
                }

            });


        } else {
            mMarker.setPosition(mLatLng);
            // Uses the same building-level zoom as the first placement.
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, MapManager.ZOOM_LEVEL_BUILDINGS));
        }

    }

    private void openVideoActivity() {
        Intent intent = new Intent(mActivity, SendVideoActivity.class);

        // Passes the host's status on to the video screen.
        intent.putExtra("extra_status", mActivity.getStatus());
        startActivityForResult(intent, REQUEST_SEND_VIDEO);
    }

    private void closeActivityWithResult(ParseObject _parseObject) {
        // The message id, reward, date, position and status are written into the activity's own
        // intent, which is then returned as its result.
        mActivity.getIntent().putExtra("message_id", _parseObject.getObjectId());
        mActivity.getIntent().putExtra("reward_message", mReward);
        mActivity.getIntent().putExtra("extra_date", mExpirationDay);
        mActivity.getIntent().putExtra("extra_position", mPosition);
        mActivity.getIntent().putExtra("extra_status", mActivity.getStatus());
        mActivity.setResult(Activity.RESULT_OK, mActivity.getIntent());
        mActivity.finish();
    }

    private boolean isTreasureSaved() {
        // Counts as saved only when the image URL is non-null and not empty.
        return mActivity.mTreasureImageUrl != null && mActivity.mTreasureImageUrl.length() != 0;
    }

    private void loadBigPicture(String _url) {
        Picasso.with(mActivity.getApplicationContext())
                .load(_url)
                .centerCrop()
                .resize((int) ConvertFloatToDip.convertDipToPix(mActivity, 320.0F),
                        (int) ConvertFloatToDip.convertDipToPix(mActivity, 320.0F))
                .into(ivBigImage, new Callback() {
                    @Override
                    public void onSuccess() {
                        // Marks the picture present only after the image loads; a failed load
                        // changes nothing.
                        setVisibilityWhenPictureDownloaded();
                    }

                    @Override
                    public void onError() {
                    }
                });
    }

    private void loadBigPicture(File _url) {
        Picasso.with(mActivity.getApplicationContext())
                .load(_url)
                .centerCrop()
                .resize((int) ConvertFloatToDip.convertDipToPix(mActivity, 320.0F),
                        (int) ConvertFloatToDip.convertDipToPix(mActivity, 320.0F))
                .into(ivBigImage, new Callback() {
                    @Override
                    public void onSuccess() {
                        setVisibilityWhenPictureDownloaded();
                    }

                    @Override
                    public void onError() {

                    }
                });
    }

    private void setVisibilityWhenPictureDownloaded() {
        Log.d("Picasso", "OnSuccess");
        // Marks the picture as present so the send step skips the missing-picture prompt.
        mIsTakePhotoClicked = true;
        ivBigImage.setVisibility(View.VISIBLE);
        tvAddImage.setVisibility(View.GONE);
        ivTakePhoto.setVisibility(View.GONE);
    }

    private void initHeaderData() {
        // The time field is hidden on this screen.
        tvTime.setVisibility(View.GONE);

        if (mGroupInfos != null) {
            // A new adapter is built on each call, for example on every UserInfoDownloadedEvent.
            // The selection is kept on the chosen group, else set to the argument's group, or to
            // index 0 if there is no match.
            ArrayAdapter<CharSequence> adapter = new ArrayAdapter(mActivity, R.layout.group_spinner_item);
            int position = 0;
            // A chosen group takes priority over the argument, so a rebuild keeps the user's
            // choice; an empty default matches no group unless a group is named with an empty
            // string.
            String groupName = mGroupInfo != null ? mGroupInfo.getName() : getArguments().getString(KEY_GROUP_NAME, "");

            for (int i = 0; i < mGroupInfos.size(); i++) {
                GroupInfo groupInfo = mGroupInfos.get(i);
                adapter.add(groupInfo.getName());
                // When names repeat, the last match wins, because the loop does not stop.
                if (groupName.equals(groupInfo.getName())) {
                    position = i;
                }
            }
            tvName.setAdapter(adapter);

            tvName.setSelection(position);
            tvName.setOnItemSelectedListener(this);

            // This reveals the form the first time the groups are shown.
            downloadComplete();
        }

    }

    private void downloadComplete() {
        mIsDownloaded = true;
        setUpVisibility();
    }

    public void setRewardInvisible() {
        mRewardView.setVisibility(View.GONE);
    }

    public void setShareViewInvisible() {
        mShareView.setVisibility(View.GONE);
    }

    /**
     * The declaration order is the index order of the photo dialog's items.
     */
    private enum PhotoMenu {TAKE_PHOTO, CHOOSE_PHOTO}

    /**
     * A single watcher type serves both text fields and switches on the id of the view it watches.
     */
    private class TextChangedListener implements TextWatcher {

        private View mView;

        public TextChangedListener(View _view) {
            mView = _view;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Snapshots the text before every change, so the previous version is available if the
            // change must be undone.
            mMaxText = charSequence.toString();
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            switch (mView.getId()) {
                case R.id.etMessage_IMCM:

                    // For example, pasting a paragraph into a three-line message that pushes it to
                    // six lines restores the three-line text.
                    if (etMessage.getLineCount() > MAX_LINES) {
                        etMessage.setText(mMaxText);
                    }
                    break;

                case R.id.etReward_IRM:
                    // The reward text is kept as typed for the result intent; the default branch
                    // only ends the switch.
                    mReward = charSequence.toString();
                default:
                    break;
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }
}
