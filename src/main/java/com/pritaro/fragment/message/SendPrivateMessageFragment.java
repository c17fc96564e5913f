/*
 * Compose screen for a private message to one user, inside a MessageActivityV2. onCreateView
 * builds the form, shows a spinner, and chains three async lookups: the receiver's ParseUser by
 * id, that user's UserInfo, then the current user's UserInfo. Only when all three succeed is the
 * form shown and the header filled. The photo and location pickers start other activities; their
 * results come back through onActivityResult and fill the preview image or the map. Send, in the
 * action bar, validates the subject and body, checks the network and saves an FLMessage.
 * saveCallback then uploads any attached image, confirms with a toast and leaves the screen.
 */
package com.pritaro.fragment.message;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.pritaro.R;
import com.pritaro.activity.MessageActivityV2;
import com.pritaro.activity.SetLocationActivity;
import com.pritaro.database.parse.ImageWorker;
import com.pritaro.database.parse.MessagesWorker;
import com.pritaro.database.parse.UserWorker;
import com.pritaro.dialog.NetworkIsNotAvailableAlertDialog;
import com.pritaro.listener.ApiCallbackParseUser;
import com.pritaro.listener.UserInfoCallback;
import com.pritaro.manager.MapManager;
import com.pritaro.model.FLMessage;
import com.pritaro.model.UserInfo;
import com.pritaro.model_event.UserInfoDownloadedEvent;
import com.pritaro.utils.ImageUtil;
import com.pritaro.utils.KeyboardHelper;
import com.pritaro.utils.NetworkUtils;
import com.pritaro.utils.SwooshSoundHelper;
import com.pritaro.utils.io.ImageLoaderProvider;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.segment.analytics.Analytics;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;

/**
 * Acts as its own click listener for the picker views and the action-bar send view; onClick
 * dispatches by view id. Because the instance is retained, fields such as the picked image,
 * location and loaded users outlive view recreation, while view fields are re-bound in each
 * onCreateView.
 */
public class SendPrivateMessageFragment extends Fragment implements View.OnClickListener {

    /**
     * The limit is enforced in two places: the key listener swallows Enter once the box has this
     * many lines, and the text watcher restores the previous text when an edit pushes the box past
     * it.
     */
    public static final int MAX_LINES = 4;
    private static final String PARAM_MESSAGE_ID = "param_message_id";
    /**
     * Set in onAttach and used as the context for toasts, dialogs, Picasso, analytics and the
     * action bar, so every method here assumes the fragment is attached.
     */
    private MessageActivityV2 mActivity;
    private ScrollView swScrollView;
    private ProgressBar pbDownloadIndicator;
    //header UI
    private View mHeaderView;
    private TextView tvType;
    private TextView tvTime;
    private TextView tvName;
    private CircleImageView ivCircularImage;

    //subject
    private EditText editSubject;

    private View mMessageView;
    private EditText etMessage;
    private TextView tvTranslate;

    //pickers UI
    private View mPickers;
    //Photo
    private LinearLayout llPickersContainer;
    private TextView tvAddImage;
    private TextView tvSetLocation;
    private RelativeLayout rlMapContainer;
    private View mMapWrapper;
    private ImageView ivBigImage;
    private ImageView ivTakePhoto;
    private ImageView ivSetLocation; //flag
    //map
    private MapView mvMap;
    private GoogleMap mMap;
    private Marker mMarker;

    /**
     * saveMessage replaces this with a fresh FLMessage on every send, so the one made in onCreate
     * is only a placeholder until then.
     */
    private FLMessage mMessage;
    /**
     * Null until SetLocationActivity returns a point; it is sent back to that activity when it
     * reopens, and copied onto the message only when set.
     */
    private LatLng mLatLng;
    /**
     * The three request codes are routed in onResult, each to one handle method.
     */
    private static final int REQUEST_TAKE_PHOTO = 1;
    private static final int REQUEST_SELECT_PICTURE = 2;
    private static final int REQUEST_SET_LOCATION = 3;
    /**
     * The file the camera is told to write into; it is set before the camera starts so
     * handleTakePhoto knows where the photo landed.
     */
    private File mImage;
    /**
     * Non-null only after a photo was taken or picked; saveCallback uploads it once the message
     * has saved.
     */
    private File mImageFile;
    /**
     * The ParseObject of the last message sent; saveCallback attaches the image to it.
     */
    private ParseObject mCurrentMessage;

    private String mUuid;
    private String mUserId;


    private boolean mIsTakePhotoClicked;
    /**
     * Snapshot of the message text taken before each edit, restored when the edit exceeds
     * MAX_LINES.
     */
    private String mMaxText;


    private String mReward;

    /**
     * Filled by the lookup chain in onCreateView; initHeaderData reads this, and saveMessage reads
     * the receiver user below and mCurrentUserInfo.
     */
    private UserInfo mReceiverUserInfo;
    private ParseUser mReceiverUser;

    /**
     * Latest toast from showErrorToast or validation; it is cancelled before the next one is shown
     * so the messages replace each other rather than queue.
     */
    private Toast mToast;

    private UserInfo mCurrentUserInfo;


    /**
     * The id is stored under "extra_id"; checkArgument reads it into mUserId, which onCreateView
     * passes to UserWorker.getUserById.
     */
    public static SendPrivateMessageFragment newInstance(String _id) {
        final Bundle args = new Bundle();
        args.putString("extra_id", _id);

        SendPrivateMessageFragment fr = new SendPrivateMessageFragment();
        fr.setArguments(args);
        return fr;
    }

    @Override
    public void onAttach(Activity _activity) {
        super.onAttach(_activity);
        // The cast ties the fragment to MessageActivityV2; any other host fails with a
        // ClassCastException when it attaches.
        mActivity = (MessageActivityV2) _activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Since the instance is retained, onCreate (and so the analytics screen call,
        // initValuables and checkArgument) runs once per instance, not on every rotation.
        setRetainInstance(true);
        Analytics.with(mActivity).screen(null, "ComposeMessage");
        initValuables();
        checkArgument();
    }

    private void initValuables() {
        mMessage = new FLMessage();
    }

    private void checkArgument() {
        final Bundle args = getArguments();
        // With no arguments mUserId stays null, and the user lookup in onCreateView receives null.
        if (args == null || args.size() == 0) {
            return;
        }

        mUserId = args.getString("extra_id");
    }

    /**
     * The view passed in is the pickers include itself, kept as llPickersContainer; every picker
     * control, including the MapView, is looked up inside it.
     */
    private void findPickersUI(View _view) {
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


    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_send_private_message, container, false);

        // The title and the Send label live on the activity, so they are set again for each new
        // view.
        initActionBar();

        //find UI section
        findUI(view);
        mPickers = view.findViewById(R.id.pickers_FReM);
        findPickersUI(mPickers);
        //fill UI section
        fillPossibleDataToUI();
        //listener section
        initListeners();
        //visibility section
        setUpVisibility(true);
        //get information

        UserWorker.getUserById(mUserId, new ApiCallbackParseUser() {
            @Override
            public void onSuccess(ParseUser _parseUser) {
                // With a null user nothing more runs: the spinner stays visible, so
                // replyMessageBtnIsCliked ignores Send taps.
                if (_parseUser != null) {
                    mReceiverUser = _parseUser;

                    //get user info
                    UserWorker.getUserInfoByUser(mReceiverUser, new UserInfoCallback() {
                        @Override
                        public void onSuccess(UserInfo userInfo) {
                            // The receiver's profile, which initHeaderData needs for the name and
                            // avatar.
                            mReceiverUserInfo = userInfo;

                            //get current user info
                            UserWorker.getUserInfo(new UserInfoCallback() {
                                @Override
                                public void onSuccess(UserInfo userInfo) {
                                    mCurrentUserInfo = userInfo;
                                    // This is the only place the form is revealed; a failure at
                                    // any step shows a toast and leaves the spinner up.
                                    setUpVisibility(false);
                                    fillDataToUI();
                                }

                                @Override
                                public void onFailure(String error) {
                                    showErrorToast(error);

                                }
                            });

                        }

                        @Override
                        public void onFailure(String error) {
                            showErrorToast(error);
                        }
                    });
                }
            }

            @Override
            public void onError(ParseException _exception) {
                showErrorToast(_exception.getMessage());
            }

        });

        // MapView lifecycle is forwarded by hand: onCreate here, then onResume, onPause, onDestroy
        // in onDestroyView, and onLowMemory.
        mvMap.onCreate(savedInstanceState);
        return view;
    }

    /**
     * Shows a centered long toast; any previous one is cancelled first, so quick failures replace
     * each other instead of stacking.
     */
    private void showErrorToast(String message) {
        if (mToast != null) {
            mToast.cancel();
        }
        mToast = Toast.makeText(mActivity, message, Toast.LENGTH_LONG);
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.show();

    }

    private void fillDataToUI() {
        initHeaderData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed, paired with unregister in onPause; the empty onEvent
        // below gives this subscriber its handler method.
        EventBus.getDefault().register(this);
        mvMap.onResume();
    }

    public void onEvent(UserInfoDownloadedEvent _event) {

    }

    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);
        mvMap.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The retained instance outlives its view: each view's MapView is destroyed with it, and
        // the next view gets its own map.
        mvMap.onDestroy();
        // Clearing mMap makes the next setLatLng on a new view take the getMapAsync path instead
        // of moving a marker on the destroyed map.
        mMap = null;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mvMap.onLowMemory();
    }

    /**
     * Used around the save: the visible spinner is what makes replyMessageBtnIsCliked ignore
     * further Send taps until saveCallback calls hideProgress.
     */
    private void showProgress() {
        swScrollView.setVisibility(View.GONE);
        pbDownloadIndicator.setVisibility(View.VISIBLE);
    }

    /**
     * Called from saveCallback whether the save failed or not, which brings the form back.
     */
    private void hideProgress() {
        swScrollView.setVisibility(View.VISIBLE);
        pbDownloadIndicator.setVisibility(View.GONE);
    }


    private void initActionBar() {
        // The action text view gets the Send label; its clicks reach onClick through
        // setListenerToActionBarViews in initListeners.
        mActivity.setTitleActonBar(mActivity.getString(R.string.title_activity_message));
        mActivity.setActionTextViewResource(android.R.color.transparent);
        mActivity.setActionTextViewResource(mActivity.getString(R.string.send));

    }


    /**
     * tvTranslate is looked up inside the message include and is only ever hidden, in
     * setUpVisibility(false).
     */
    private void findUI(View _view) {
        swScrollView = (ScrollView) _view.findViewById(R.id.svScrollView_FReM);
        pbDownloadIndicator = (ProgressBar) _view.findViewById(R.id.pbDownloadIndicator_FReM);
        //find header ui
        mHeaderView = _view.findViewById(R.id.header_FReM);
        findHeaderUI(mHeaderView);
        //find subject ui
        findSubjectUI(_view);
        //find message ui
        mMessageView = _view.findViewById(R.id.message_FReM);
        findMessageUI(mMessageView);
        tvTranslate = (TextView) mMessageView.findViewById(R.id.tvTranslate_IMCM);
    }

    private void findHeaderUI(View _view) {
        tvType = (TextView) _view.findViewById(R.id.tvType_IHM);
        tvTime = (TextView) _view.findViewById(R.id.tvTime_IHM);
        tvName = (TextView) _view.findViewById(R.id.tvName_IHM);
        ivCircularImage = (CircleImageView) _view.findViewById(R.id.ivCircularImage_IHM);
    }

    private void findSubjectUI(View _view) {
        editSubject = (EditText) _view.findViewById(R.id.edit_message_subject);
    }

    private void findMessageUI(View _view) {

        etMessage = (EditText) _view.findViewById(R.id.etMessage_IMCM);


    }

    /**
     * Fills only what is known before the lookups return, the "to" label; the name and avatar come
     * later from initHeaderData.
     */
    private void fillPossibleDataToUI() {

        tvType.setText(mActivity.getString(R.string.to));

    }

    /**
     * Picasso scales the image to fill the view with a center crop; the same drawable is used as
     * the placeholder while loading and as the fallback on error.
     */
    private void loadImage(String _url, ImageView _imageView, int _resoucreError) {

        Picasso.with(mActivity).load(_url).centerCrop().fit().error(_resoucreError).placeholder(_resoucreError).into(_imageView);
    }

    /**
     * The map wrapper is the click target over the map, so tapping the map reopens the location
     * picker; tapping the large image reopens the photo dialog.
     */
    private void initListeners() {
        if (etMessage != null) {
            etMessage.addTextChangedListener(new TextChangedListener(etMessage));
            etMessage.setOnKeyListener(mKeyListener);
        }

        tvSetLocation.setOnClickListener(this);


        tvAddImage.setOnClickListener(this);
        mMapWrapper.setOnClickListener(this);
        ivBigImage.setOnClickListener(this);


        mActivity.setListenerToActionBarViews(this);


    }

    /**
     * true hides the form behind the spinner; false shows the form, hides the spinner and also
     * hides the translate label.
     */
    private void setUpVisibility(boolean isDownloadInProgres) {
        if (isDownloadInProgres) {

            swScrollView.setVisibility(View.GONE);
            pbDownloadIndicator.setVisibility(View.VISIBLE);
        } else {
            tvTranslate.setVisibility(View.GONE);

            swScrollView.setVisibility(View.VISIBLE);
            pbDownloadIndicator.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {


        // The set-location text and the map wrapper both open the location picker; the add-photo
        // text and the preview image both open the photo dialog; the action-bar view hides the
        // keyboard before sending.
        switch (v.getId()) {


            case R.id.tvSetLocation_IPeM:
            case R.id.vFragmentClickWrapper_IPeM:
                openMapFragment();
                break;
            case R.id.tvTakePhoto_IPiM:
            case R.id.ivBigImage_IPeM:
                openSelectPictureDialog();
                break;
            case R.id.action_bar_action_textView:
                KeyboardHelper.getInstance(mActivity).hideKeyboard(v.getWindowToken());
                replyMessageBtnIsCliked();
                break;

        }
    }

    private void openSelectPictureDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(R.string.add_photo)
                .setItems(R.array.photoMenuArray, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The item index is mapped to PhotoMenu by ordinal, so
                        // R.array.photoMenuArray must list take-photo first and choose-photo
                        // second.
                        final PhotoMenu choice = PhotoMenu.values()[i];
                        mIsTakePhotoClicked = true;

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
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });

        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void dispatchTakePictureIntent() {
        final Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);


        // If no app can handle the capture intent, nothing happens.
        if (takePictureIntent.resolveActivity(mActivity.getPackageManager()) != null) {
            File photoFile = null;
            try {
                // The file is created before the camera starts so its Uri can go in EXTRA_OUTPUT;
                // the camera writes the image there, and handleTakePhoto reads it back through
                // mImage.
                photoFile = ImageLoaderProvider.getInstance(mActivity).createPhotoFile(mActivity.getApplicationContext());
            } catch (IOException ex) {
                ex.printStackTrace();
            }

            if (photoFile != null) {

                setImageFile(photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
            } else {
                // If the file could not be created, a toast is shown instead of starting the
                // camera.
                Toast.makeText(mActivity, getResources().getText(R.string.service_not_respond), Toast.LENGTH_LONG).show();
            }
        }

    }

    private void setImageFile(File _photoFile) {
        mImage = _photoFile;
    }

    private void selectPhotoFromLibrary() {
        final Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, REQUEST_SELECT_PICTURE);
    }

    private void openMapFragment() {
        final Intent intent = new Intent(mActivity, SetLocationActivity.class);
        // The current point, null before the first pick, goes under the same key that
        // handleSetLocation reads the result from.
        intent.putExtra("lat_lng_object", mLatLng);
        startActivityForResult(intent, REQUEST_SET_LOCATION);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        onResult(requestCode, resultCode, data);
    }

    /**
     * Results with any other request code are ignored.
     */
    private void onResult(int _requestCode, int _resultCode, Intent _data) {
        if (_requestCode == REQUEST_TAKE_PHOTO) {
            handleTakePhoto(_resultCode, _data);
        } else if (_requestCode == REQUEST_SELECT_PICTURE) {
            handleSelectPicture(_resultCode, _data);
        } else if (_requestCode == REQUEST_SET_LOCATION) {
            handleSetLocation(_resultCode, _data);
        }
    }

    private void handleTakePhoto(int _resultCodem, Intent _data) {
        // Any result other than RESULT_CANCELED counts as success; the intent data is not read,
        // because the photo is already in the file.
        if (_resultCodem != Activity.RESULT_CANCELED && mImage != null) {
            // The camera wrote the photo into mImage; it is also the file uploaded after the save.
            mImageFile = mImage;
            final Bitmap bitmap = ImageLoaderProvider.getInstance(mActivity).decodeFile(mImage);
            setBitmapToImage(bitmap);
        }
    }

    private void handleSelectPicture(int _resultCode, Intent _data) {
        if (_resultCode != Activity.RESULT_CANCELED) {
            // Both fields point at the chosen picture; mImageFile is the one uploaded after the
            // message is saved. A row with no file path leaves the picture as it was.
            final String path = getPath(_data.getData());
            if (path != null) {
                mImage = new File(path);

                mImageFile = new File(path);
                final Bitmap bitmap = ImageLoaderProvider.getInstance(mActivity).decodeFile(mImageFile);
                setBitmapToImage(bitmap);
            }
        }
    }

    /**
     * Replaces the add-photo prompt and camera icon with the preview; a later pick only swaps the
     * bitmap.
     */
    private void setBitmapToImage(Bitmap _bitmap) {
        if (tvAddImage != null) {
            tvAddImage.setVisibility(View.GONE);
        }
        ivTakePhoto.setVisibility(View.GONE);
        ivBigImage.setVisibility(View.VISIBLE);
        ivBigImage.setImageBitmap(_bitmap);
        ivBigImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    /**
     * Resolves a content Uri to a file path by reading the MediaStore DATA column of the first
     * row. If the resolver returns no cursor, the Uri's own path is used. A null Uri gives null.
     */
    public String getPath(Uri uri) {
        String path = null;
        if (uri != null) {
            String[] projection = {MediaStore.Images.Media.DATA};
            Cursor cursor = mActivity.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null) {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                path = cursor.getString(column_index);
                cursor.close();
            } else
                path = uri.getPath();
        }
        return path;
    }

    private void handleSetLocation(int _resultCode, Intent _data) {
        if (_resultCode != Activity.RESULT_CANCELED) {
            // The cast assumes SetLocationActivity returns a LatLng under "lat_lng_object".
            setLatLng((LatLng) _data.getParcelableExtra("lat_lng_object"));
        }
    }


    /**
     * For the first point on a view, it shows the map container, hides the prompts and loads the
     * map asynchronously, placing the marker once the map is ready. For later points it moves the
     * existing marker and animates the camera. mMap is set only in onMapReady, so a second result
     * that arrives before the map is ready takes the first branch again.
     */
    private void setLatLng(final LatLng latLng) {
        mLatLng = latLng;
        if (mMap == null) {
            rlMapContainer.setVisibility(View.VISIBLE);
            tvSetLocation.setVisibility(View.GONE);
            ivSetLocation.setVisibility(View.GONE);
            //init map
            mvMap.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    mMap = googleMap;
                    mMap.getUiSettings().setZoomControlsEnabled(false);
                    mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    // MapManager.setMark returns the marker that the else branch moves on later
                    // picks.
                    mMarker = MapManager.setMark(mMap, latLng, MapManager.ZOOM_LEVEL_BUILDINGS);
                }
            });
        } else {
            mMarker.setPosition(mLatLng);
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, MapManager.ZOOM_LEVEL_BUILDINGS));
        }
    }


    //Listener
    private class TextChangedListener implements TextWatcher {

        /**
         * The watched view, used to switch on its id; only the message box id is handled.
         */
        private View mView;

        public TextChangedListener(View _view) {
            mView = _view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            // Snapshot taken before the change; onTextChanged puts it back when the new text is
            // too long.
            mMaxText = s.toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            switch (mView.getId()) {
                case R.id.etMessage_IMCM:

                    // When the box reports more than MAX_LINES lines, the snapshot is restored;
                    // setText runs this watcher again with the restored text.
                    if (etMessage.getLineCount() > MAX_LINES) {

                        etMessage.setText(mMaxText);
                    }
                    break;
            }

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * On success, and only while the fragment is added and the activity isn't finishing, it starts
     * the image upload for mCurrentMessage, shows a confirmation toast and closes the screen with
     * onBackPressed. The swoosh plays on any success. On failure it only restores the form.
     */
    private SaveCallback saveCallback = new SaveCallback() {

        @Override
        public void done(ParseException e) {
            if (e == null) {
                // Covers a save that returns after the user has left the screen.
                if (isAdded() && !mActivity.isFinishing()) {
                    if (mImageFile != null) {
                        ImageWorker.saveMessageImage(mCurrentMessage, mImageFile);
                    }

                    showSendMessage();
                    mActivity.onBackPressed();
                }

                SwooshSoundHelper.play(mActivity);
            }
            hideProgress();
        }

    };


    /**
     * While the spinner shows, during the initial lookups or a save in progress, Send taps are
     * ignored.
     */
    private void replyMessageBtnIsCliked() {
        if (pbDownloadIndicator.getVisibility() != View.VISIBLE) {
            validateMessageAndSend();
        }
    }

    /**
     * The subject is checked before the body, and only the first empty field is reported;
     * whitespace-only text passes because only isEmpty is tested.
     */
    private void validateMessageAndSend() {

        if (mToast != null) {
            mToast.cancel();
        }

        if (editSubject.getText() == null || editSubject.getText().toString().isEmpty()) {
            mToast = Toast.makeText(mActivity, R.string.empty_subject_warning, Toast.LENGTH_LONG);
            mToast.setGravity(Gravity.CENTER, 0, 0);
            mToast.show();

        } else if (etMessage.getText() == null || etMessage.getText().toString().isEmpty()) {
            mToast = Toast.makeText(mActivity, R.string.empty_text_warning, Toast.LENGTH_LONG);
            mToast.setGravity(Gravity.CENTER, 0, 0);
            mToast.show();

        } else {

            saveActionDependsOnActivityType();
        }


    }

    /**
     * Without a connection, checkInternet shows a dialog and nothing is saved.
     */
    private void saveActionDependsOnActivityType() {
        if (checkInternet()) {
            saveMessage();
        }
    }


    // Actions
    private void saveMessage() {
        // A new FLMessage is built on each send from the current inputs. The location is added
        // only if one was picked, and the image is added later in saveCallback. showProgress runs
        // as soon as the save starts, so repeat taps are ignored until the callback.
        ParseUser currentUser = ParseUser.getCurrentUser();

        mMessage = new FLMessage();
        mMessage.setText(etMessage.getText().toString());
        mMessage.setFromUser(currentUser);
        mMessage.setSubject(editSubject.getText().toString());
        mMessage.setUnread(true);
        if (mLatLng != null) {
            mMessage.setLocation(mLatLng);
        }
        //private
        mMessage.setToUser(mReceiverUser);
        // mCurrentUserInfo is set by the lookup chain, and Send is only accepted after that chain
        // has finished.
        mMessage.setFromDisplayName(mCurrentUserInfo.getDisplayName());
        mMessage.setUuidString();
        // Kept so saveCallback can attach the image to the same object that was saved.
        mCurrentMessage = mMessage.getParseObject();
        MessagesWorker.saveMessage(mMessage.getParseObject(), saveCallback);

        showProgress();
    }

    private void showSendMessage() {
        final Toast toast = Toast.makeText(mActivity, R.string.send_message_ok, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Returns false, after showing NetworkIsNotAvailableAlertDialog, when NetworkUtils reports no
     * network; otherwise true.
     */
    private boolean checkInternet() {
        boolean isAvailabe = true;
        if (!NetworkUtils.isNetworkAvailable(mActivity)) {
            final NetworkIsNotAvailableAlertDialog dialog = new NetworkIsNotAvailableAlertDialog();
            dialog.show(mActivity.getFragmentManager(), "dialog");
            isAvailabe = false;
        }
        return isAvailabe;
    }

    /**
     * Fills the header with the receiver's avatar and name, and hides the time row.
     */
    private void initHeaderData() {
        tvTime.setVisibility(View.GONE);
        loadImage(ImageUtil.getImageUrlFromUserInfo(mReceiverUserInfo), ivCircularImage, R.drawable.profile_photo);
        tvName.setText(mReceiverUserInfo.getDisplayName());
    }

    /**
     * The order must match the dialog's item array, because choices are looked up by ordinal.
     */
    private enum PhotoMenu {
        TAKE_PHOTO,
        CHOOSE_PHOTO
    }

    /**
     * Consumes an Enter key-down once the box already has MAX_LINES lines, so Enter on the fourth
     * line does nothing; other keys return false and go through. Input that doesn't arrive as key
     * events, such as a paste, is capped by the text watcher.
     */
    private View.OnKeyListener mKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {

            if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                EditText editText = (EditText) v;
                if (editText.getLineCount() >= MAX_LINES) {
                    return true;
                }
            }

            return false;
        }
    };

}
