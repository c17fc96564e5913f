/*
 * Composes a reply, or a new message when no ids are given, as a local FLMessage that is pinned
 * locally and later saved remotely. onCreate restores that message by its uuid from saved state or
 * creates a new one, and reads the message and treasure ids from the arguments. Each onResume
 * registers for EventBus events and starts MessageDownloader until loading has finished. The
 * onEvent handlers then fill in the subject, addressee and header, and downloadComplete swaps the
 * spinner for the form. Taps on the action bar send view run validation, a network check and an
 * optional purchase before the save. Results from the camera, gallery, location, purchase and
 * video screens all pass through onResult.
 */
package com.pritaro.fragment.message.reply_message;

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
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.pritaro.R;
import com.pritaro.activity.MessageActivityV2;
import com.pritaro.activity.PurchaseActivity;
import com.pritaro.activity.SendVideoActivity;
import com.pritaro.activity.SetLocationActivity;
import com.pritaro.activity.TreasureDetailsActivity;
import com.pritaro.database.parse.ImageWorker;
import com.pritaro.database.parse.MessageWorkerLocal;
import com.pritaro.database.parse.MessagesWorker;
import com.pritaro.dialog.DialogFactory;
import com.pritaro.dialog.NetworkIsNotAvailableAlertDialog;
import com.pritaro.enums.Status;
import com.pritaro.fragment.message.MessageDownloader;
import com.pritaro.manager.MapManager;
import com.pritaro.model.FLMessage;
import com.pritaro.model.Treasure;
import com.pritaro.model.UserInfo;
import com.pritaro.model_event.BroadcastMessageEvent;
import com.pritaro.model_event.ErrorEvent;
import com.pritaro.model_event.MessageDownloadedEvent;
import com.pritaro.model_event.TreasureDownloadedEvent;
import com.pritaro.model_event.UserInfoDownloadedEvent;
import com.pritaro.utils.ConvertFloatToDip;
import com.pritaro.utils.ImageUtil;
import com.pritaro.utils.KeyboardHelper;
import com.pritaro.utils.NetworkUtils;
import com.pritaro.utils.PurchaseUtil;
import com.pritaro.utils.SwooshSoundHelper;
import com.pritaro.utils.TreasureEditorHelper;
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
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.segment.analytics.Analytics;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.util.Date;

/**
 * Acts as the single click listener for the pickers, the subject view and the host activity's
 * action bar views, with onClick telling them apart by view id.
 */
public class ReplyMessageFragment extends Fragment implements View.OnClickListener {
    /**
     * Instance-state keys for the chosen location and the picture path; onSaveInstanceState writes
     * them and onCreate reads them back.
     */
    public static final String EXTRA_LAT = "extra_lat";
    public static final String EXTRA_LON = "extra_lon";
    public static final String EXTRA_PICTURE = "extra_picture";
    /**
     * Limit on the visible lines of the message text, enforced both by the TextWatcher rollback
     * and by mKeyListener.
     */
    public static final int MAX_LINES = 4;

    /**
     * Key for the local message's uuid in saved state, which restoreState uses to find the pinned
     * FLMessage again.
     */
    private static final String PARAM_MESSAGE_ID = "param_message_id";
    /**
     * Request codes that onResult dispatches on; the purchase code is handled whatever the result
     * code is.
     */
    private static final int REQUEST_TAKE_PHOTO = 1;
    private static final int REQUEST_SELECT_PICTURE = 2;
    private static final int REQUEST_SET_LOCATION = 3;
    private static final int REQUEST_SEND_VIDEO = 4;
    private static final int REQUEST_PURCHASE_TREASURE = 10101;

    /**
     * Ids taken from the arguments. When both are null, a successful save opens the video screen
     * and the header is built without any download.
     */
    private String mMessageId;
    private String mTreasureId;
    private String mUuid;
    /**
     * Raw text of the reward field, updated on every edit and returned to the caller in
     * closeActivityWithResult.
     */
    private String mReward;
    /**
     * Snapshot of the field text taken just before each edit, so the message field can be rolled
     * back when it grows past MAX_LINES. Both watchers write it.
     */
    private String mMaxText;

    private MessageActivityV2 mActivity;
    /**
     * The other party shown in the header, filled from a UserInfoDownloadedEvent that is not for
     * the current user.
     */
    private UserInfo mHeaderUserInfo;
    /**
     * The downloaded message being replied to; its sender becomes the addressee and its subject
     * can become the reply subject.
     */
    private FLMessage mMessage;
    private Treasure mTreasure;

    /**
     * Current user's info, whose display name is written into the reply as the sender name.
     */
    private UserInfo mCurrentUserInfo;

    /**
     * Chosen location, kept in step with mFlMessage by setLatLng and saved to instance state.
     */
    private LatLng mLatLng;
    private Marker mMarker;
    private GoogleMap mMap;
    /**
     * Current picture file; this is the one saved to instance state and decoded again on resume.
     */
    private File mImage;
    /**
     * Last picture that was actually taken or picked, restored into mImage when the camera is
     * cancelled.
     */
    private File mImageFile;
    /**
     * Becomes true through downloadComplete; it stops further downloads on resume and decides
     * whether the form or the spinner is shown.
     */
    private boolean mIsDownloaded;
    private boolean mIsBroadcast;
    /**
     * Once true, the send flow no longer asks for confirmation about a missing picture.
     */
    private boolean mIsTakePhotoClicked;
    private int mCategoryId;
    /**
     * Position returned by the purchase screen, -1 until a purchase succeeds; passed back in the
     * activity result.
     */
    private int mPosition;
    /**
     * The reply being composed. Edits are written into it directly and it is pinned locally so it
     * can be restored by uuid.
     */
    private FLMessage mFlMessage;

    /**
     * Last validation warning, kept so it can be cancelled before a new one is shown.
     */
    private Toast mToast;
    /**
     * Expiration date returned by a successful purchase, passed back in the activity result.
     */
    private Date mExpirationDay;
    private View mHeaderView;
    private View mSubjectView;
    private View mRewardView;
    private View mMessageView;
    private View mShareView;
    private View mPickers;
    private View mMapWrapper;
    //the result is stored here when it arrives while there is no message yet
    private int mRequestCode;
    private int mResultCode;
    private Intent mData;
    private ScrollView swScrollView;
    private ProgressBar pbDownloadIndicator;

    //Header View UI elements
    private TextView tvType;
    private TextView tvTime;
    private TextView tvName;
    private CircleImageView ivCircularImage;

    //Subject View UI elements
    private TextView tvSubjet;
    private TextView tvSubjectName;
    private RoundedImageView ivSubject;

    //RewardView UI elements
    private EditText etReward;

    //MessageView UI elements
    private EditText etMessage;
    private TextView tvTranslate;

    //Share View UI elements
    private Switch swShareProfile;
    private TextView tvShare;

    private LinearLayout llPickersContainer;
    private TextView tvAddImage;
    private TextView tvSetLocation;
    private ImageView ivBigImage;
    private ImageView ivTakePhoto;
    private ImageView ivSetLocation;
    private MapView mvMap;
    private RelativeLayout rlMapContainer;

    /**
     * Runs when the remote save finishes. Only a successful save navigates away, uploads the
     * picture and plays the sound.
     */
    private SaveCallback saveCallback = new SaveCallback() {

        @Override
        public void done(ParseException e) {
            if (e == null) {

                // With no ids the message is new, so the flow continues to the video screen;
                // otherwise the screen closes, by finish when replying to a downloaded message and
                // by back navigation otherwise.
                if (mMessageId == null && mTreasureId == null) {
                    openVideoActivity();
                } else if (isAdded() && !mActivity.isFinishing()) {
                    if (mMessage != null) {
                        mActivity.finish();
                    } else {
                        mActivity.onBackPressed();
                    }
                    showSendMessage();
                }

                // The bitmap shown in the big image view, if one is set, is stored against the
                // saved message's ParseObject.
                BitmapDrawable bitmapDrawable = (BitmapDrawable) ivBigImage.getDrawable();
                if (bitmapDrawable != null) {
                    ImageWorker.saveMessageImages(mFlMessage.getParseObject(), bitmapDrawable.getBitmap());
                }

                SwooshSoundHelper.play(mActivity);
            }

            // Runs on failure too, so a failed save returns the user to the editable form.
            hideProgress();

        }
    };

    /**
     * Either id may be null; checkArgument reads both back under these keys.
     */
    public static ReplyMessageFragment newInstance(String _messageId, String _treasureId) {
        Bundle args = new Bundle();
        args.putString("extra_message_id", _messageId);
        args.putString("extra_treasure_id", _treasureId);

        ReplyMessageFragment fragment = new ReplyMessageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity _activity) {
        super.onAttach(_activity);
        // The cast makes MessageActivityV2 a required host; any other activity raises a
        // ClassCastException here.
        mActivity = (MessageActivityV2) _activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is retained across configuration changes, so fields such as mFlMessage
        // survive while the views are recreated in onCreateView.
        setRetainInstance(true);
        // Must run before initReplyMessage so that a restored local message is reused instead of a
        // new one being created.
        restoreState(savedInstanceState);

        Analytics.with(mActivity).screen(null, "ComposeMessage");

        initValuables();
        checkArgument();
        initReplyMessage();


        // Location and picture are restored after the message exists; they are applied to the
        // views later, in fillDataToUI and onResume.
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
            // A missing key falls back to an empty uuid.
            mUuid = savedInstanceState.getString(PARAM_MESSAGE_ID, "");
            getFlMessageLocal(mUuid);
        }
    }

    private void getFlMessageLocal(String _id) {
        // initReplyMessage creates a fresh message only if this lookup leaves mFlMessage null.
        mFlMessage = MessageWorkerLocal.getFLMessageByUuid(_id);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the uuid lets restoreState find the locally pinned message after the fragment is
        // recreated.
        outState.putString(PARAM_MESSAGE_ID, mFlMessage.getUuidString());
        if (mLatLng != null) {
            outState.putDouble(EXTRA_LAT, mLatLng.latitude);
            outState.putDouble(EXTRA_LON, mLatLng.longitude);
        }
        if (mImage != null) {
            outState.putString(EXTRA_PICTURE, mImage.getAbsolutePath());
        }
    }

    private void initValuables() {
        // -1 marks that no purchase position has been received yet.
        mPosition = -1;
    }

    private void checkArgument() {
        Bundle args = getArguments();
        // A missing or empty bundle leaves both ids null, which selects the new-message path.
        if (args != null && args.size() != 0) {
            mMessageId = args.getString("extra_message_id");
            mTreasureId = args.getString("extra_treasure_id");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reply_message, container, false);

        // Views are bound before anything touches them. The preset text goes in before the
        // listeners are added, so setting it does not pass through the TextWatcher.
        initActionBar();
        findUI(view);
        fillPossibleDataToUI();
        initListeners();
        fillDataToUI();
        setUpVisibility();
        // MapView requires the fragment's lifecycle calls to be forwarded, starting with onCreate.
        mvMap.onCreate(savedInstanceState);

        return view;
    }

    private void fillDataToUI() {
        // On a recreated view mMap is null again after onDestroyView, so this call rebuilds the
        // map for a location that was restored or already chosen.
        if (mLatLng != null) {
            setLatLng(mLatLng);
        }
        // A treasure loaded for an earlier view is reused; otherwise the subject is taken from the
        // local message.
        if (mTreasure != null) {
            initSubjectFromTreasure(TreasureEditorHelper.getTreasureName(mTreasure), ImageUtil.getImageUrlFromTreasure(mTreasure));
        } else {
            tvSubjectName.setText(mFlMessage.getSubject());
        }

        initHeaderData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Events are received only between onResume and onPause, while the fragment is registered.
        EventBus.getDefault().register(this);

        // Downloads are requested on every resume until downloadComplete has set mIsDownloaded.
        downloadData();
        mvMap.onResume();

        // A picture from saved state or a previous view is decoded again. Marking it as attached
        // also sets mIsTakePhotoClicked.
        if (mImage != null) {
            Bitmap bitmap = ImageLoaderProvider.getInstance(mActivity).decodeFile(mImage);
            ivBigImage.setImageBitmap(bitmap);
            setVisibilityWhenPictureDownloaded();
        }

    }

    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);
        mvMap.onPause();
        super.onPause();
    }


    private void initActionBar() {
        // The send text on the action bar is the view that onClick handles as
        // action_bar_action_textView once setListenerToActionBarViews registers this fragment.
        mActivity.setTitleActonBar(mActivity.getString(R.string.title_activity_replay_message));
        mActivity.setActionTextViewResource(android.R.color.transparent);
        mActivity.setActionTextViewResource(mActivity.getString(R.string.send));
    }

    private void downloadData() {
        if (!mIsDownloaded) {
            // Results come back as events and are handled by the onEvent overloads below.
            MessageDownloader.get(mActivity.getApplicationContext()).initDownloaderWithMessage(mMessageId, mTreasureId);
        }
    }

    private void findUI(View _view) {
        swScrollView = (ScrollView) _view.findViewById(R.id.svScrollView_FReM);
        pbDownloadIndicator = (ProgressBar) _view.findViewById(R.id.pbDownloadIndicator_FReM);
        mHeaderView = _view.findViewById(R.id.header_FReM);
        findHeaderUI(mHeaderView);
        mSubjectView = _view.findViewById(R.id.subject_FReM);
        findSubjectUI(mSubjectView);
        mRewardView = _view.findViewById(R.id.reward_FReM);
        findRewardUI(mRewardView);
        mMessageView = _view.findViewById(R.id.message_FReM);
        findMessageUI(mMessageView);
        mShareView = _view.findViewById(R.id.share_FReM);
        findShareUI(mShareView);
        mPickers = _view.findViewById(R.id.pickers_FReM);
        findPickersUI(mPickers);

        //Other elements
        tvTranslate = (TextView) mMessageView.findViewById(R.id.tvTranslate_IMCM);
    }

    /**
     * While the spinner is visible, replyMessageBtnIsCliked ignores send taps, so a save in
     * progress cannot be started a second time.
     */
    private void showProgress() {
        swScrollView.setVisibility(View.GONE);
        pbDownloadIndicator.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        swScrollView.setVisibility(View.VISIBLE);
        pbDownloadIndicator.setVisibility(View.GONE);
    }

    private void findHeaderUI(View _view) {
        tvType = (TextView) _view.findViewById(R.id.tvType_IHM);
        tvTime = (TextView) _view.findViewById(R.id.tvTime_IHM);
        tvName = (TextView) _view.findViewById(R.id.tvName_IHM);
        ivCircularImage = (CircleImageView) _view.findViewById(R.id.ivCircularImage_IHM);
    }

    private void findSubjectUI(View _view) {
        tvSubjet = (TextView) _view.findViewById(R.id.tvSubject_ISM);
        tvSubjectName = (TextView) _view.findViewById(R.id.tvSubjectName_ISM);
        ivSubject = (RoundedImageView) _view.findViewById(R.id.ivSubject_ISM);
    }

    private void findRewardUI(View _view) {
        etReward = (EditText) _view.findViewById(R.id.etReward_IRM);
    }

    private void findMessageUI(View _view) {
        etMessage = (EditText) _view.findViewById(R.id.etMessage_IMCM);

    }

    private void findShareUI(View _view) {
        swShareProfile = (Switch) _view.findViewById(R.id.swShareProfile_IShPM);
        tvShare = (TextView) _view.findViewById(R.id.tvShare_ISPM);
    }

    private void findPickersUI(View _view) {
        // The pickers section's root is itself the LinearLayout container.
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
     * The recipient label is always "to". In found-it mode, the preset text is written both to the
     * field and to the message, because the watcher is not attached yet.
     */
    private void fillPossibleDataToUI() {
        tvType.setText(mActivity.getString(R.string.to));

        if (mActivity.mIsFoundIt) {
            etMessage.setText(mActivity.getString(R.string.found_it_message));
            mFlMessage.setText(mActivity.getString(R.string.found_it_message));
        }
    }

    /**
     * Loads a remote URL, center-cropped to fit the view, with the same drawable used as
     * placeholder and as error image.
     */
    private void loadImage(String _url, ImageView _imageView, int _resoucreError) {
        Picasso.with(mActivity)
                .load(_url)
                .centerCrop()
                .fit()
                .error(_resoucreError)
                .placeholder(_resoucreError)
                .into(_imageView);
    }

    /**
     * Same as the URL overload, but for a local file.
     */
    private void loadImage(File _url, ImageView _imageView, int _resoucreError) {
        Picasso.with(mActivity)
                .load(_url)
                .centerCrop()
                .fit()
                .error(_resoucreError)
                .placeholder(_resoucreError)
                .into(_imageView);
    }

    /**
     * One TextChangedListener class serves both edit texts; it tells them apart by view id.
     */
    private void initListeners() {
        if (etMessage != null) {
            etMessage.addTextChangedListener(new TextChangedListener(etMessage));
            etMessage.setOnKeyListener(mKeyListener);
        }

        if (etReward != null) {
            etReward.addTextChangedListener(new TextChangedListener(etReward));
        }

        if (swShareProfile != null) {
            // Tapping the label goes through performClick, which fires the checked listener below
            // just like a direct toggle.
            tvShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    swShareProfile.performClick();
                }
            });
            swShareProfile.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The switch state is written straight into the message as its share-profile
                    // flag.
                    mFlMessage.setSharedUserInfo(isChecked);
                }
            });
        }

        mActivity.setListenerToActionBarViews(this);
        tvSetLocation.setOnClickListener(this);
        tvAddImage.setOnClickListener(this);
        mMapWrapper.setOnClickListener(this);
        ivBigImage.setOnClickListener(this);
        mSubjectView.setOnClickListener(this);
    }

    /**
     * Keeps the model in sync with the edit texts: message text goes into mFlMessage and reward
     * text into mReward.
     */
    private class TextChangedListener implements TextWatcher {
        private View mView;

        public TextChangedListener(View _view) {
            mView = _view;
        }


        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            // Snapshot taken before every edit of either field, giving the rollback value for the
            // line limit.
            mMaxText = s.toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            switch (mView.getId()) {
                case R.id.etMessage_IMCM:
                    // If the edit pushed the message past MAX_LINES lines, the text from before
                    // this edit is put back, for example when a paste makes it six lines.
                    if (etMessage.getLineCount() > MAX_LINES) {
                        etMessage.setText(mMaxText);
                    }

                    mFlMessage.setText(s.toString());
                    break;
                case R.id.etReward_IRM:
                    // The reward is stored as typed, without any parsing.
                    mReward = s.toString();
                    break;

            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Shows either the form or the spinner, never both, depending on whether loading has finished.
     */
    private void setUpVisibility() {
        tvTranslate.setVisibility(View.GONE);

        if (mIsDownloaded) {
            swScrollView.setVisibility(View.VISIBLE);
            pbDownloadIndicator.setVisibility(View.GONE);
        } else {
            swScrollView.setVisibility(View.GONE);
            pbDownloadIndicator.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The retained instance outlives its view: each view's MapView is destroyed with it, and
        // the next view gets its own map.
        mvMap.onDestroy();
        mMap = null;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mvMap.onLowMemory();
    }

    @Override
    public void onClick(View v) {
        // Location label and map overlay share one action, and so do the add-photo label and the
        // big image, so tapping an existing picture replaces it.
        switch (v.getId()) {
            case R.id.subject_FReM:
                openSubject();
                break;
            case R.id.tvSetLocation_IPeM:
            case R.id.vFragmentClickWrapper_IPeM:
                openMapFragment();
                break;
            case R.id.tvTakePhoto_IPiM:
            case R.id.ivBigImage_IPeM:
                openSelectPictureDialog();
                break;
            case R.id.action_bar_action_textView:
                // The keyboard is hidden before validation, so warning toasts and dialogs are not
                // covered by it.
                KeyboardHelper.getInstance(mActivity).hideKeyboard(v.getWindowToken());
                replyMessageBtnIsCliked();
                break;
            default:
                break;
        }
    }

    private void openSubject() {

        // Only non-broadcast replies that have a loaded treasure open the treasure details; other
        // taps on the subject do nothing.
        if (!mIsBroadcast && mTreasure != null) {
            Intent intent = new Intent(mActivity, TreasureDetailsActivity.class);
            intent.putExtra("treasureId", mTreasure.getId());
            startActivity(intent);
        }
    }

    private void openSelectPictureDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(R.string.add_photo)
                .setItems(R.array.photoMenuArray, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        // The dialog index is mapped onto the enum by position, so the entries of
                        // photoMenuArray must stay in the order TAKE_PHOTO, CHOOSE_PHOTO.
                        PhotoMenu choice = PhotoMenu.values()[i];
                        //any selection counts as a photo attempt, even if it fails later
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
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Create intent for taking picture.
     */
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(mActivity.getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = ImageLoaderProvider.getInstance(mActivity).createPhotoFile(mActivity.getApplicationContext());
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // mImage points to the new file before the camera runs; handleTakePhoto reverts it
                // to mImageFile if the capture is cancelled.
                setImageFile(photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(photoFile));
                startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
            } else {
                Toast.makeText(mActivity, getResources().getText(R.string.service_not_respond), Toast.LENGTH_LONG).show();
            }
        }
    }

    private void setImageFile(File _photoFile) {
        mImage = _photoFile;
    }


    private void selectPhotoFromLibrary() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, REQUEST_SELECT_PICTURE);
    }


    private void openMapFragment() {
        Intent intent = new Intent(mActivity, SetLocationActivity.class);
        // The current location, possibly null, is passed so the location screen can start from it;
        // handleSetLocation reads the result under the same key.
        intent.putExtra("lat_lng_object", mLatLng);
        startActivityForResult(intent, REQUEST_SET_LOCATION);
    }


    private enum PhotoMenu {
        TAKE_PHOTO,
        CHOOSE_PHOTO
    }

    /**
     * A send tap is ignored while a download or save shows the spinner.
     */
    private void replyMessageBtnIsCliked() {
        if (pbDownloadIndicator.getVisibility() != View.VISIBLE) {
            validateMessageAndSend();
        }
    }

    private void validateMessageAndSend() {

        // Checks run in a fixed order: text, then location, then picture, and only the first
        // failure is reported. For example, with text but no location only the location warning
        // appears.
        if (mFlMessage != null) {
            // Cancelling the previous toast stops repeated taps from stacking warnings.
            if (mToast != null) {
                mToast.cancel();
            }

            if (mFlMessage.getText() == null || mFlMessage.getText().isEmpty()) {//check text of message
                mToast = Toast.makeText(mActivity, R.string.empty_text_warning, Toast.LENGTH_LONG);
                mToast.setGravity(Gravity.CENTER, 0, 0);
                mToast.show();
            } else if (mFlMessage.getLocation() == null) {//check location of message
                mToast = Toast.makeText(mActivity, R.string.empty_location_warning, Toast.LENGTH_LONG);
                mToast.setGravity(Gravity.CENTER, 0, 0);
                mToast.show();
            } else if (!mIsTakePhotoClicked) {//check pecture of message
                // A missing picture is not blocking: OK marks it as acknowledged and continues to
                // the save, while Cancel leaves the message unsent.
                final DialogFactory.CustomDialog customDialog =
                        DialogFactory.buildDialog(mActivity, getString(R.string.picture_is_not_taked), getString(R.string.take_photo));

                customDialog.setPositiveButton(R.string.button_ok, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mIsTakePhotoClicked = true;
                        customDialog.dismiss();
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
            } else {//save message on remote storage if all ok
                saveActionDependsOnActivityType();
            }
        }

    }

    /*
     * Opens the purchase screen when the reward view is shown and there is no valid purchase,
     * otherwise saves the message.
     */
    private void saveActionDependsOnActivityType() {
        //check network
        if (checkInternet()) {
            // Payment is required only while the reward section is visible and the activity's
            // expiration date is not a valid purchase. The reward section is hidden for downloaded
            // messages or treasures and for FOUND status.
            if (mRewardView.getVisibility() != View.GONE && !PurchaseUtil.isValidPurchase(mActivity.mExpirationDate)) {
                startPurchaseActivity();
            } else {
                saveMessage();
            }
        }
    }

    /**
     * Method for saving the FLMessage object to remote storage
     */
    private void saveMessage() {
        MessagesWorker.saveMessage(mFlMessage.getParseObject(), saveCallback);
        // The spinner hides the form until saveCallback calls hideProgress.
        showProgress();
    }

    /**
     * Method for showing "Notification that message are send"
     */
    private void showSendMessage() {
        Toast toast = Toast.makeText(mActivity, R.string.send_message_ok, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    private boolean checkInternet() {
        // Without a network the alert dialog is shown and false is returned, so nothing is saved.
        boolean isDataAndWifiConnected = true;

        if (!NetworkUtils.isNetworkAvailable(mActivity)) {
            isDataAndWifiConnected = false;
            NetworkIsNotAvailableAlertDialog networkAlertDialog = new NetworkIsNotAvailableAlertDialog();

            networkAlertDialog.show(mActivity.getFragmentManager(), "dialog");
        }

        return isDataAndWifiConnected;
    }

    private void startPurchaseActivity() {
        Intent intent = new Intent(mActivity, PurchaseActivity.class);
        // Everything the purchase screen shows comes from fields on the host activity.
        intent.putExtra("extra_name_treasure", mActivity.mTreasureName);
        intent.putExtra("extra_date", mActivity.mExpirationDate);
        intent.putExtra("extra_image", mActivity.mTreasureImageUrl);
        intent.putExtra("extra_category_id", mActivity.mCategoryId);
        startActivityForResult(intent, REQUEST_PURCHASE_TREASURE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result that arrives before mFlMessage exists is stored in the fields, and each such
        // result replaces the previous one; otherwise it is handled at once.
        if (mFlMessage == null) {
            mRequestCode = requestCode;
            mResultCode = resultCode;
            mData = data;
        } else {
            onResult(requestCode, resultCode, data);
        }
    }

    private void onResult(int _requestCode, int _resultCode, Intent _data) {
        // Purchase results go to handlePurchaseResult whatever the result code; the video result
        // counts only when it is RESULT_OK.
        if (_requestCode == REQUEST_PURCHASE_TREASURE) {
            handlePurchaseResult(_resultCode, _data);
        } else if (_requestCode == REQUEST_SEND_VIDEO && _resultCode == Activity.RESULT_OK) {
            closeActivityWithResult(mFlMessage.getParseObject());
        } else if (_requestCode == REQUEST_TAKE_PHOTO) {
            handleTakePhoto(_resultCode, _data);
        } else if (_requestCode == REQUEST_SELECT_PICTURE) {
            handleSelectPicture(_resultCode, _data);
        } else if (_requestCode == REQUEST_SET_LOCATION) {
            handleSetLocation(_resultCode, _data);
        }
    }

    private void handlePurchaseResult(int _resultCode, Intent _data) {
        if (_resultCode == Activity.RESULT_OK) {

            // On success the purchase data becomes the activity's result and the message is saved.
            // Any other result closes the activity without saving.
            mActivity.setResult(Activity.RESULT_OK, _data);
            mExpirationDay = (Date) _data.getSerializableExtra("extra_date");
            mPosition = _data.getIntExtra("extra_position", -1);

            //save the message
            saveMessage();
        } else {
            mActivity.finish();
        }
    }

    private void handleTakePhoto(int _resultCodem, Intent _data) {
        // Any result other than RESULT_CANCELED is treated as a captured photo. A cancelled camera
        // goes back to the picture taken or picked before.
        if (_resultCodem != Activity.RESULT_CANCELED) {
            if (mImage != null) {
                // mImageFile is updated only after a successful capture, so a later cancelled
                // capture reverts to this picture.
                mImageFile = mImage;
                Bitmap bitmap = ImageLoaderProvider.getInstance(mActivity).decodeFile(mImage);
                setBitmapToImage(bitmap);
            }
        } else {
            mImage = mImageFile;
        }
    }

    private void handleSelectPicture(int _resultCode, Intent _data) {
        if (_resultCode != Activity.RESULT_CANCELED) {
            // The gallery path is kept in both mImage and mImageFile. mImage is the one saved to
            // instance state. A row with no file path leaves the picture as it was.
            String path = getPath(_data.getData());
            // getPath returns null when the picker returns no URI.
            if (path != null) {
                mImage = new File(path);
                mImageFile = new File(path);

                Bitmap bitmap = ImageLoaderProvider.getInstance(mActivity).decodeFile(mImageFile);
                setBitmapToImage(bitmap);
            }
        }
    }

    /**
     * Shows the picture in place of the add-photo label and camera icon, cropped to fill the view.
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
     * Resolves a picked image to a file path. It reads the DATA column of the first row returned
     * by the content query, falls back to the URI's own path when the query returns no cursor, and
     * returns null for a null URI.
     */
    public String getPath(Uri uri) {
        String result = null;
        if (uri != null) {
            String[] projection = {MediaStore.Images.Media.DATA};
            Cursor cursor = mActivity.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null) {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                result = cursor.getString(column_index);
                cursor.close();
            } else {
                result = uri.getPath();
            }
        }

        return result;
    }


    private void handleSetLocation(int _resultCode, Intent _data) {
        if (_resultCode != Activity.RESULT_CANCELED) {
            // Uses the same extra key that openMapFragment sends.
            LatLng latLng = _data.getParcelableExtra("lat_lng_object");
            setLatLng(latLng);
        }
    }

    /**
     * The location is stored, written into the message and pinned locally, so a restore by uuid
     * keeps it.
     */
    private void setLatLng(final LatLng latLng) {
        mLatLng = latLng;
        mFlMessage.setLocation(latLng);
        mFlMessage.getParseObject().pinInBackground();

        // With no map yet for this view, the map section is shown and the map is set up
        // asynchronously with a marker at the location. Later calls only move the existing marker
        // and animate the camera.
        if (mMap == null) {
            rlMapContainer.setVisibility(View.VISIBLE);
            tvSetLocation.setVisibility(View.GONE);
            ivSetLocation.setVisibility(View.GONE);

            mvMap.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    mMap = googleMap;
                    mMap.getUiSettings().setZoomControlsEnabled(false);
                    mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

                    // The returned marker is the one that later calls move.
                    mMarker = MapManager.setMark(mMap, latLng, MapManager.ZOOM_LEVEL_BUILDINGS);
                }
            });
        } else {
            mMarker.setPosition(mLatLng);
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, MapManager.ZOOM_LEVEL_BUILDINGS));
        }
    }

    private void openVideoActivity() {
        // Passes on the host activity's status.
        Intent intent = new Intent(mActivity, SendVideoActivity.class);
        intent.putExtra("extra_status", mActivity.getStatus());
        startActivityForResult(intent, REQUEST_SEND_VIDEO);
    }

    /**
     * The results are written into the host activity's own intent, which then becomes its result:
     * the saved object id, reward text, purchase date and position, and status.
     */
    private void closeActivityWithResult(ParseObject _parseObject) {
        mActivity.getIntent().putExtra("message_id", _parseObject.getObjectId());
        mActivity.getIntent().putExtra("reward_message", mReward);

        mActivity.getIntent().putExtra("extra_date", mExpirationDay);
        mActivity.getIntent().putExtra("extra_position", mPosition);
        mActivity.getIntent().putExtra("extra_status", mActivity.getStatus());

        mActivity.setResult(Activity.RESULT_OK, mActivity.getIntent());
        mActivity.finish();
    }

    private void initReplyMessage() {
        // Only runs when no message was restored. A fresh message is marked unread, sent from the
        // current user, given a uuid and pinned locally so restoreState can find it.
        if (mFlMessage == null) {
            mFlMessage = new FLMessage();
            mFlMessage.setUnread(true);
            mFlMessage.setFromUser(ParseUser.getCurrentUser());

            mFlMessage.setUuidString();
            mFlMessage.pinInBackground();
        }
    }

    public void onEvent(UserInfoDownloadedEvent _event) {
        // Info for the current user only supplies the sender name; info for anyone else fills the
        // header.
        if (_event.isCurrentUser) {
            mCurrentUserInfo = _event.userInfo;
        } else {
            mHeaderUserInfo = _event.userInfo;
            initHeaderData();
        }
    }

    /**
     * Any String posted on the bus is treated as a failed load: a generic error toast is shown and
     * the activity closes.
     */
    public void onEvent(String _error) {
        Toast.makeText(mActivity, getString(R.string.reply_error), Toast.LENGTH_SHORT).show();
        mActivity.finish();
    }

    /**
     * Reply to a message: the treasure comes from the downloaded message. With no treasure, the
     * subject is built from the message's own subject.
     */
    public void onEvent(MessageDownloadedEvent _event) {
        mMessage = _event.flMessage;
        mTreasure = _event.flMessage.getTreasureObject();
        setRewardInvisible();

        if (mTreasure == null) {
            initSubjectFromTreasure(null, null);
        } else {
            initSubjectFromTreasure(TreasureEditorHelper.getTreasureName(mTreasure), ImageUtil.getImageUrlFromTreasure(mTreasure));
        }
    }

    /**
     * Reply about a treasure, without a message: the subject comes from the treasure's name and
     * image.
     */
    public void onEvent(TreasureDownloadedEvent _event) {
        mTreasure = _event.treasure;
        setRewardInvisible();
        initSubjectFromTreasure(TreasureEditorHelper.getTreasureName(mTreasure), ImageUtil.getImageUrlFromTreasure(mTreasure));
    }

    /**
     * Broadcast: the title and hint change, and the treasure picture is loaded into the big image
     * from its URL when one is saved, otherwise from the activity's local file.
     */
    public void onEvent(BroadcastMessageEvent _event) {
        mIsBroadcast = true;
        mActivity.setTitleActonBar(mActivity.getString(R.string.message));
        etMessage.setHint(R.string.what_happened_hint);

        if (isTreasureSaved()) {
            loadBigPicture(mActivity.mTreasureImageUrl);
        } else {
            loadBigPicture(mActivity.getLocalImage());
        }

        ivCircularImage.setImageResource(R.drawable.send_video_broadcast);

        setAppropriateMessageByStatus();
        setShareViewInvisible();

        if (isTreasureSaved()) {
            initSubjectFromTreasure(mActivity.mTreasureName, mActivity.mTreasureImageUrl);
        } else {
            initSubjectFromTreasure(mActivity.mTreasureName, mActivity.getLocalImage().getPath());
        }
    }

    /**
     * A treasure counts as saved when the activity holds a non-empty image URL.
     */
    private boolean isTreasureSaved() {
        return (mActivity.mTreasureImageUrl != null) && (mActivity.mTreasureImageUrl.length() != 0);
    }

    /**
     * Loads into a 320dp square; only a successful load marks the picture as attached, and a
     * failed load is ignored.
     */
    private void loadBigPicture(String _url) {
        Picasso.with(mActivity.getApplicationContext())
                .load(_url)
                .centerCrop()
                .resize((int) ConvertFloatToDip.convertDipToPix(mActivity, 320), (int) ConvertFloatToDip.convertDipToPix(mActivity, 320))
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

    private void loadBigPicture(File _url) {
        Picasso.with(mActivity.getApplicationContext())
                .load(_url)
                .centerCrop()
                .resize((int) ConvertFloatToDip.convertDipToPix(mActivity, 320), (int) ConvertFloatToDip.convertDipToPix(mActivity, 320))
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

    /**
     * A loaded picture counts as attached, so the send flow skips the missing-picture dialog.
     */
    private void setVisibilityWhenPictureDownloaded() {
        Log.d("Picasso", "OnSuccess");
        mIsTakePhotoClicked = true;
        ivBigImage.setVisibility(View.VISIBLE);
        tvAddImage.setVisibility(View.GONE);
        ivTakePhoto.setVisibility(View.GONE);
    }

    private void setAppropriateMessageByStatus() {
        // FOUND status hides the reward section, which also skips the purchase step when sending.
        if (mActivity.getStatus() == Status.FOUND.getStatusId()) {
            setRewardInvisible();
        }
    }

    public void onEvent(ErrorEvent _event) {
        Toast.makeText(mActivity, _event.exception, Toast.LENGTH_SHORT).show();
    }

    private void initSubjectFromTreasure(String _subjectName, String _urlToSubjectPic) {
        // Both values null means there is no treasure: the downloaded message's subject is shown
        // and copied into the reply, or a default label and icon are used when that subject is
        // empty.
        if (_subjectName == null && _urlToSubjectPic == null) {

            if (TextUtils.isEmpty(mMessage.getSubject())) {
                tvSubjectName.setText(mActivity.getString(R.string.i_am_in_trouble));
                ivSubject.setImageResource(R.drawable.ic_rupor);
            } else {
                tvSubjectName.setText(mMessage.getSubject());
                mFlMessage.setSubject(mMessage.getSubject());
            }
        } else {

            // A local path, or none at all, goes through the File overload; a URL, or any picture
            // of a saved treasure, goes through the URL overload.
            if (!isTreasureSaved() && (_urlToSubjectPic == null || !_urlToSubjectPic.startsWith("http"))) {
                loadImage(_urlToSubjectPic == null ? new File("") : new File(_urlToSubjectPic), ivSubject, R.drawable.no_image);
            } else {
                loadImage(_urlToSubjectPic, ivSubject, R.drawable.no_image);
            }

            // The suffix depends on the loaded treasure's status, or the activity status when
            // there is none: the found label for FOUND, and the lost label for anything else.
            if ((mTreasure != null ? mTreasure.getStatus() : mActivity.getStatus()) != Status.FOUND.getStatusId()) {
                // For example, a lost treasure named "Keys" shows "Keys " followed by the lost
                // label.
                tvSubjectName.setText(_subjectName + " " + mActivity.getString(R.string.lost_subject));
            } else {
                tvSubjectName.setText(_subjectName + " " + mActivity.getString(R.string.found));
            }
        }

        // After the subject is set, the addressee and treasure link are filled in and the header
        // download starts.
        addAppropriateValuesToReplyMessages();
        downloadHeaderUserInfo();
    }

    private void addAppropriateValuesToReplyMessages() {
        // The addressee is the sender of the replied-to message when there is one, otherwise the
        // treasure's owner.
        if (mMessage != null) {
            mFlMessage.setToUser(mMessage.getFromUser());
        } else if (mTreasure != null) {
            mFlMessage.setToUser(mTreasure.getOwner());
        }

        if (mTreasure != null) {
            mFlMessage.setTreasure(mTreasure.getParseObject());
        }

        mFlMessage.setFromDisplayName(mCurrentUserInfo.getDisplayName());
    }

    private void downloadHeaderUserInfo() {
        // The header shows the message's sender when a message id was given, otherwise the
        // treasure's owner. With neither id, the header is built at once and loading is marked
        // complete without a download.
        if (mMessageId != null) {
            downloadHeaderDataByUser(mMessage.getFromUser());
        } else if (mTreasureId != null) {
            downloadHeaderDataByUser(mTreasure.getOwner());
        } else if (mTreasureId == null && mMessageId == null) {
            initHeaderData();
            downloadComplete();
        }
    }

    private void downloadHeaderDataByUser(ParseUser _parseUser) {
        MessageDownloader.get(mActivity.getApplication())
                .downloadUserInfoByUser(_parseUser);
    }

    private void initHeaderData() {
        tvTime.setVisibility(View.GONE);

        // With no header user, the name reads "to all" and loading is not marked complete here.
        // With a header user, the avatar, name and share label are filled and the form is
        // revealed.
        if (mHeaderUserInfo == null) {
            tvName.setText(mActivity.getString(R.string.to_all));
        } else {
            loadImage(ImageUtil.getImageUrlFromUserInfo(mHeaderUserInfo), ivCircularImage, R.drawable.profile_photo);
            tvName.setText(mHeaderUserInfo.getDisplayName());
            tvShare.setText(mActivity.getString(R.string.share_your_profile_with, mHeaderUserInfo.getDisplayName()));
            downloadComplete();
        }
    }

    /**
     * The single place that marks loading as finished and switches from the spinner to the form.
     */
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

    //consumes Enter once the message reaches the line limit
    private View.OnKeyListener mKeyListener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            // Consumes Enter only on key down and only at MAX_LINES or more lines, so at three
            // lines Enter still adds a line, while at four it is swallowed and other keys pass
            // through.
            return keyCode == KeyEvent.KEYCODE_ENTER
                    && event.getAction() == KeyEvent.ACTION_DOWN
                    && ((EditText) view).getLineCount() >= MAX_LINES;
        }
    };
}
