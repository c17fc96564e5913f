/*
 * Shows one message read-only, fetched by the id given to newInstance, with its sender, subject,
 * text, location map and attached image. onCreateView binds the views and keeps the content hidden
 * behind a progress indicator while MessagesWorker loads the message. On success the callback
 * marks it read, requests the sender's info, fills the subject cell and starts a background image
 * download. The content is revealed only when an onEvent handler for UserInfoDownloadedEvent (or a
 * String error) runs, and handlers receive events only between onResume and onPause, while the
 * fragment is registered on EventBus. The MapView needs every lifecycle callback forwarded to it,
 * and the translate button runs a loader that replaces the shown text.
 */
package com.pritaro.fragment.message.display_message;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.pritaro.activity.MapFullViewActivity;
import com.pritaro.activity.MessageActivityV2;
import com.pritaro.activity.TreasureDetailsActivity;
import com.pritaro.badge.BadgeService;
import com.pritaro.database.parse.ImageWorker;
import com.pritaro.database.parse.MessagesWorker;
import com.pritaro.enums.Status;
import com.pritaro.fragment.ProfileFragment;
import com.pritaro.fragment.message.MessageDownloader;
import com.pritaro.fragment.message.reply_message.ReplyMessageFragment;
import com.pritaro.listener.ApiCallbackFLMessage;
import com.pritaro.loaderds.TranslateLoader;
import com.pritaro.manager.MapManager;
import com.pritaro.model.FLMessage;
import com.pritaro.model.UserInfo;
import com.pritaro.model_event.ErrorEvent;
import com.pritaro.model_event.UserInfoDownloadedEvent;
import com.pritaro.utils.FragmentReplacer;
import com.pritaro.utils.ImageUtil;
import com.pritaro.utils.io.ImageLoader;
import com.pritaro.utils.io.ImageLoaderProvider;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.makeramen.RoundedImageView;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.segment.analytics.Analytics;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

/**
 * Hosted only by MessageActivityV2, whose action bar it drives; it listens for view clicks and
 * receives a String result from the translate loader.
 */
public class DisplayMessageFragment extends Fragment implements View.OnClickListener,
        LoaderManager.LoaderCallbacks<String> {


    private TextView tvType;
    private TextView tvTime;
    private TextView tvName;
    private CircleImageView ivCircularImage;
    private TextView tvSubjet;
    private TextView tvSubjectName;
    private EditText etMessage;
    private RoundedImageView ivSubject;
    private LinearLayout llPickersContainer;
    private TextView tvAddImage;
    private TextView tvSetLocation;
    private ImageView ivTakePhoto;
    private EditText etReward;
    private Switch swShareProfile;
    private ImageView ivSetLocation;
    private ImageView ivBigImage;
    private Bitmap mBitmap;
    private Marker mMarker;
    private RelativeLayout rlMapContainer;
    private View mMapWrapper;
    private MapView mvMap;
    private GoogleMap mMap;
    private LatLng mLatLng;
    private TextView tvTranslate;
    private SmoothProgressBar progressBar;

    private View mHeaderView;
    private View mSubjectView;
    private View mMessageView;
    private View mPickers;

    private LoadImageAsyncTask mImageDownloader;
    private MessageActivityV2 mActivity;
    private ScrollView swScrollView;
    /**
     * Set once the sender-info event has been handled; it switches the loading indicator off and,
     * if the view is rebuilt later, lets onCreateView refill the UI and skip the fetch.
     */
    private boolean mIsDownloaded;
    private ProgressBar pbDownloadIndicator;
    /**
     * Null until the fetch succeeds; the click handlers and map code read it without checks, so
     * they rely on the content only being shown after it is loaded.
     */
    private FLMessage mFLMessage;
    private UserInfo mUserInfo;
    /**
     * Stays null when no arguments were supplied.
     */
    private String mMessageId;

    /**
     * The id travels in the arguments under "messageId", which checkArgument reads back.
     */
    public static DisplayMessageFragment newInstance(String _messageId) {
        Bundle args = new Bundle();
        args.putString("messageId", _messageId);
        DisplayMessageFragment fragment = new DisplayMessageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host is any other activity.
        this.mActivity = (MessageActivityV2) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Analytics.with(mActivity).screen(null, "DisplayMessage");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_display_message, container, false);

        initActionBar();
        // Runs before findUI because it only reads the arguments, not this
        // fragment's views.
        checkArgument();
        // findUI must run before every later step, since each one uses the views it binds.
        findUI(view);
        // MapView requires onCreate before any other call to it, including getMapAsync from
        // initMap.
        mvMap.onCreate(savedInstanceState);
        // On a first creation mIsDownloaded is false and this does nothing; it only refills a
        // rebuilt view from data already held.
        fillDataToUI();
        setUpVisibility();
        initListener();
        disableMessageTyping();
        // Called last, so the success callback finds every view bound.
        loadMessageFromParseById();
        return view;
    }

    private void fillDataToUI() {
        if (mIsDownloaded) {
            initHeader();
            initMessageCell();
            initTreasure();
            initPickers();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration is what lets the onEvent handlers below be called; it is undone in onPause.
        EventBus.getDefault().register(this);
        mvMap.onResume();
    }

    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);
        mvMap.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        mvMap.onDestroy();
        super.onDestroyView();
    }

    @Override
    public void onLowMemory() {
        mvMap.onLowMemory();
        super.onLowMemory();
    }

    private void initActionBar() {
        mActivity.setTitleActonBar(mActivity.getString(R.string.message));
        mActivity.setActionBtnVisibility(true);
        mActivity.setActionTextViewResource(R.drawable.back_arrow_bitmap_selector);
        // This string overload runs after the drawable overload, so both are applied to the action
        // view, the text being left empty.
        mActivity.setActionTextViewResource("");
    }

    private void checkArgument() {
        Bundle args = getArguments();

        // With no arguments, or an empty bundle, mMessageId is left null and that null is passed
        // to the fetch.
        if (args != null && args.size() != 0) {
            mMessageId = args.getString("messageId");
        }
    }

    private void findUI(View _view) {
        swScrollView = (ScrollView) _view.findViewById(R.id.svScrollView_FDM);
        pbDownloadIndicator = (ProgressBar) _view.findViewById(R.id.pbDownloadIndicator_FDM);

        mHeaderView = _view.findViewById(R.id.header_FDM);
        findHeaderUI(mHeaderView);

        mSubjectView = _view.findViewById(R.id.subject_FDM);
        findSubjectUI(mSubjectView);

        mMessageView = _view.findViewById(R.id.message_FDM);
        findMessageUI(mMessageView);

        mPickers = _view.findViewById(R.id.pickers_FDM);
        findPickersUI(mPickers);

        // The translate button and its progress bar sit inside the message cell layout, so they
        // are looked up there.
        tvTranslate = (TextView)mMessageView.findViewById(R.id.tvTranslate_IMCM);
        progressBar = (SmoothProgressBar)mMessageView.findViewById(R.id.progressBar_IMCM);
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

    private void findMessageUI(View _view) {
        etMessage = (EditText) _view.findViewById(R.id.etMessage_IMCM);
    }

    private void findPickersUI(View _view) {
        // The pickers root is itself the LinearLayout, so it is cast directly and not looked up.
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

    private void disableMessageTyping() {
        etMessage.setEnabled(false);
    }

    private void initListener() {
        // Registers the action bar's action view; onClick maps its id to replying.
        mActivity.setListenerToActionBarViews(this);
        mMapWrapper.setOnClickListener(this);
        mHeaderView.setOnClickListener(this);
        tvTranslate.setOnClickListener(this);
    }


    private void loadMessageFromParseById() {
        // Skipped when the view is rebuilt after a completed load, so the message is not fetched
        // twice.
        if (!mIsDownloaded) {
            MessagesWorker.getMessageByIdWithTreasure(mMessageId, new ApiCallbackFLMessage() {
                @Override
                public void onSuccessFlMessage(FLMessage _message) {
                    mFLMessage = _message;
                    setMessageToRead();
                    downloadUserInfo();
                    examineFlMessage();
                    downloadMessageImage();
                }

                @Override
                public void onErrorFlMessage(ParseException _exception) {
                    Toast.makeText(mActivity, _exception.toString(), Toast.LENGTH_SHORT).show();
                    // A failed fetch closes the whole host activity, not just this fragment.
                    mActivity.finish();
                }
            });
        }
    }

    // Marks the message as read when it is addressed to the current user
    private void setMessageToRead() {
        // Compares object ids, so a broadcast with no recipient never counts as addressed to the
        // user.
        boolean isAddressedToMe     = mFLMessage.getToUser() != null && mFLMessage.getToUser().getObjectId().equals(ParseUser.getCurrentUser().getObjectId());

        // Saving only when still unread avoids a server write on every later viewing.
        if (isAddressedToMe && mFLMessage.isUnread()) {
            mFLMessage.setUnread(false);
            mFLMessage.getParseObject().saveInBackground(mMessageRead);
        }
    }

    /**
     * On a successful save, BadgeService is started so the unread count can be refreshed; a
     * failure is only logged, and the local copy still reads as read.
     */
    private SaveCallback mMessageRead = new SaveCallback() {
        @Override
        public void done(ParseException e) {
            if (e == null){
                mActivity.startService(new Intent(mActivity, BadgeService.class));
            } else {
                Log.d(DisplayMessageFragment.class.getSimpleName(), "Error: " + e.getMessage());
            }
        }
    };

    private void downloadMessageImage() {
        // Started at most once per fragment instance, since the field stays non-null afterwards.
        if (mImageDownloader == null) {
            mImageDownloader = new LoadImageAsyncTask();
            // THREAD_POOL_EXECUTOR lets this download run alongside other AsyncTasks instead of
            // waiting behind them on the serial executor.
            mImageDownloader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }


    private void downloadUserInfo() {
        // Nothing waits on this call; the fragment stays in its loading state until an onEvent
        // handler below runs.
        MessageDownloader.get(mActivity.getApplicationContext()).downloadUserInfoByUser(mFLMessage.getFromUser());
    }

    /**
     * Picks a subject style from which of recipient and treasure are set; a message with a
     * recipient but no treasure matches no branch and is left to initTreasure, which the
     * sender-info event calls.
     */
    private void examineFlMessage() {
        // TYPE 1 Trouble broadcast. call trouble method
        if (mFLMessage.getToUser() == null && mFLMessage.getTreasure() == null) {
            initTroubleBroadcast();

            // TYPE 2 Treasure broadcast. call treasure method
        } else if (mFLMessage.getToUser() == null && mFLMessage.getTreasure() != null) {
            initTreasureBroadcast();

            // TYPE 3 Treasure email. call treasure method
        } else if (mFLMessage.getToUser() != null && mFLMessage.getTreasure() != null) {
            initTreasureEmail();
        }
    }

    private void initTreasureBroadcast() {
        initTreasure();
    }

    private void initTreasureEmail() {
        initTreasure();
    }

    private void initTroubleBroadcast() {
        initTrouble();
    }

    private void initTroubleEmail() {
        initTrouble();
    }

    /**
     * A non-empty subject text takes priority over an attached treasure; the treasure image and
     * name are used only when the subject is empty and a treasure exists. Example: no treasure and
     * subject "" gives the trouble cell, and subject "Keys" with a treasure gives just "Keys".
     */
    private void initTreasure() {
        if(mFLMessage != null) {
            // Check if treasure null
            if (mFLMessage.getTreasure() == null && TextUtils.isEmpty(mFLMessage.getSubject())) {
                initTrouble();
            } else if (!TextUtils.isEmpty(mFLMessage.getSubject())) {
                tvSubjectName.setText(mFLMessage.getSubject());
            } else {
                initSubject(ImageUtil.getImageUrlFromTreasure(mFLMessage.getTreasureObject()),
                        mFLMessage.getTreasureObject().getName());
                // Only this branch makes the subject cell clickable, so subjectCellClicked is
                // reached only when a treasure is present.
                mSubjectView.setOnClickListener(this);
            }
        }
    }

    private void initTrouble() {
        ivSubject.setImageResource(R.drawable.ic_rupor);
        tvSubjectName.setText(mActivity.getString(R.string.trouble_message));
    }


    /**
     * Fills every section and then reveals the content; mUserInfo may be null here when reached
     * from the String handler, and then the header is skipped.
     */
    public void onEvent(UserInfoDownloadedEvent _event) {
        mUserInfo = _event.userInfo;
        initHeader();
        initMessageCell();
        initPickers();
        initTreasure();
        downloadComplete();
    }

    public void onEvent(ErrorEvent _event) {
        // Only shows the error; the content stays hidden behind the loading indicator.
        Toast.makeText(mActivity, _event.exception, Toast.LENGTH_SHORT).show();
    }

    /**
     * The downloader posts a failed user info load as its error text: the message is then shown
     * without the sender's info.
     */
    public void onEvent(String _error) {
        Toast.makeText(mActivity, _error, Toast.LENGTH_SHORT).show();
        onEvent(new UserInfoDownloadedEvent(null, false));
    }

    private void initHeader() {
        // With no user info the header keeps its layout defaults, including the time text, which
        // is also set only here.
        if (mUserInfo != null) {
            loadPhoto(ImageUtil.getImageUrlFromUserInfo(mUserInfo), ivCircularImage, R.drawable.profile_photo);
            tvType.setText(mActivity.getString(R.string.from));
            tvName.setText(mUserInfo.getDisplayName());
            tvTime.setText(mFLMessage.getLostTime(mActivity));
        }
    }

    private void initSubject(String _urlSubject, String _nameSubject) {
        loadPhoto(_urlSubject, ivSubject, R.drawable.no_image);
        // Any status other than LOST is labelled as found.
        if (mFLMessage.getTreasure().getInt("status") == Status.LOST.getStatusId()) {
            tvSubjectName.setText(_nameSubject + " " + mActivity.getString(R.string.lost_subject));
        } else {
            tvSubjectName.setText(_nameSubject + " " + mActivity.getString(R.string.found));
        }
    }

    /**
     * The message is shown read-only; etMessage is disabled by disableMessageTyping.
     */
    private void initMessageCell() {
        if (mFLMessage != null) {
            etMessage.setText(mFLMessage.getText());
        }
    }

    private void initPickers() {

        // All four picker controls are hidden because this screen never edits the message.
        tvAddImage.setVisibility(View.GONE);
        tvSetLocation.setVisibility(View.GONE);
        ivTakePhoto.setVisibility(View.GONE);
        ivSetLocation.setVisibility(View.GONE);


        // Shown first, then hidden again by initMap when the message has no location.
        rlMapContainer.setVisibility(View.VISIBLE);
        initMap();

        // If the image task finished before this runs, its bitmap is shown here; otherwise the
        // view is hidden until onPostExecute shows it.
        if (mBitmap != null) {
            ivBigImage.setImageBitmap(mBitmap);
            ivBigImage.setVisibility(View.VISIBLE);
        } else {
            ivBigImage.setVisibility(View.GONE);
        }
    }

    private void initMap() {
        if (mvMap != null) {

            if (mFLMessage.getLocation() != null) {
                // The map arrives asynchronously, so the marker is placed in the callback and not
                // right away.
                mvMap.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {

                        if (googleMap != null) {
                            mMap = googleMap;
                            mLatLng = mFLMessage.getLatLng();

                            googleMap.getUiSettings().setZoomControlsEnabled(false);
                            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

                            // The marker is centred on the message location at the building zoom
                            // level.
                            mMarker = MapManager.setMark(googleMap, mFLMessage.getLatLng(), MapManager.ZOOM_LEVEL_BUILDINGS);
                        }
                    }
                });
            } else {
                rlMapContainer.setVisibility(View.GONE);
            }
        }
    }

    private void loadPhoto(String _url, ImageView _imageView, int _placeHolderAndError) {
        // The same drawable serves as placeholder and error image, so a failed load looks the same
        // as one still in progress.
        Picasso
                .with(mActivity)
                .load(_url)
                .fit()
                .centerCrop()
                .error(_placeHolderAndError)
                .placeholder(_placeHolderAndError)
                .into(_imageView);
    }

    /**
     * Fetches the message's image bytes off the main thread and decodes them into mBitmap on the
     * main thread.
     */
    private class LoadImageAsyncTask extends AsyncTask<Void, Void, byte[]> {

        @Override
        protected byte[] doInBackground(Void... params) {
            // Returns null if cancelled before starting, which onPostExecute treats as having no
            // image.
            return isCancelled() ? null : ImageWorker.getMessageImageBytes(mFLMessage.getParseObject());
        }

        @Override
        protected void onPostExecute(byte[] imageBytes) {
            super.onPostExecute(imageBytes);

            // A message without an image leaves ivBigImage as initPickers set it.
            if (imageBytes != null) {
                ImageLoader imageLoader = ImageLoaderProvider.getInstance(mActivity);
                mBitmap = imageLoader.decodeFile(imageBytes);

                ivBigImage.setImageBitmap(mBitmap);
                ivBigImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ivBigImage.setVisibility(View.VISIBLE);
            }
        }
    }

    private void downloadComplete() {
        mIsDownloaded = true;
        setUpVisibility();
    }

    private void setUpVisibility() {
        // The translate button is shown in both states.
        tvTranslate.setVisibility(View.VISIBLE);
        if (mIsDownloaded) {
            swScrollView.setVisibility(View.VISIBLE);
            pbDownloadIndicator.setVisibility(View.GONE);
        } else {
            swScrollView.setVisibility(View.GONE);
            pbDownloadIndicator.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vFragmentClickWrapper_IPeM:
                openBigMap();
                break;
            case R.id.header_FDM:
                headerCellClicked();
                break;
            case R.id.subject_FDM:
                subjectCellClicked();
                break;
            case R.id.action_bar_action_textView:
                replyMessageClicked();
                break;
            case R.id.tvTranslate_IMCM:
                Log.d("loglog", "#onClick");
                // Restarting loader 0 discards any translation in progress and starts a fresh one
                // from the current text, so each tap translates again.
                getActivity().getLoaderManager().restartLoader(0, null, this);
                break;
        }
    }

    private void openBigMap() {
        Intent intent = new Intent(mActivity, MapFullViewActivity.class);
        // LatLng is Parcelable, so it is passed whole under "lat_lng_object".
        intent.putExtra("lat_lng_object", mFLMessage.getLatLng());
        startActivity(intent);
    }

    private void replyMessageClicked() {
        // Nothing to reply to while the message is still being fetched.
        if (mFLMessage != null) {
            FragmentReplacer.replaceCurrentFragment(mActivity, ReplyMessageFragment.newInstance(mFLMessage.getId(), null));
        }
    }

    // This is the Fragment's subject clicked method
    private void subjectCellClicked() {
        Intent intent = new Intent(mActivity, TreasureDetailsActivity.class);
        // The treasure's object id is sent under "treasureId".
        intent.putExtra("treasureId", mFLMessage.getTreasure().getObjectId());
        startActivity(intent);
    }

    // This is the Fragment's header clicked method
    private void headerCellClicked() {

        // The sender's profile opens only if the message shares it; the action bar is retitled
        // before the fragment swap.
        if (mFLMessage.isSharedUserInfo()) {
            mActivity.setTitleActonBar(mActivity.getString(R.string.profile));
            mActivity.setActionBtnVisibility(false);
            FragmentReplacer.replaceCurrentFragment(mActivity, ProfileFragment.newInstance(mFLMessage.getFromUser().getObjectId()));
        } else {
            // A long toast in the centre of the screen explains that the profile is not shared.
            Toast toast = Toast.makeText(mActivity, R.string.pop_up_message_when_profile_is_not_shared, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }


    @Override
    public Loader<String> onCreateLoader(int id, Bundle args) {
        Log.d("loglog", "#onCreateLoader");
        // The bar is hidden again in onLoadFinished.
        progressBar.setVisibility(View.VISIBLE);
        // Translates whatever etMessage holds now, so after one translation a second tap
        // translates the already translated text.
        return new TranslateLoader(getActivity(), etMessage.getText().toString());
    }

    @Override
    public void onLoadFinished(Loader<String> loader, String translatedText) {
        Log.d("loglog", "#onLoadFinished");
        progressBar.setVisibility(View.GONE);

        // setText still works on the disabled field, so the translation replaces the original text
        // in place.
        etMessage.setText(translatedText);
    }

    @Override
    public void onLoaderReset(Loader<String> loader) {

    }
}
