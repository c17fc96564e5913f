/*
 * Shows a list of purchasable products under a header that describes either a named item, with its
 * picture and expiration date, or, in trouble mode, the current user's profile and a prompt. The
 * list stays hidden behind a progress bar until a SkuDetailsIsDownloaded event arrives on the
 * EventBus or the user info loads. The event supplies the products and may switch the mode; the
 * fragment only listens while it is started. In normal mode tapping a row opens
 * SubscriptionDetailsFragment for that product. In trouble mode a tap either shows
 * CreateYourMessageDialog, whose CreateYourMessageEvent comes back here, or saves a help message
 * with the last known location, then opens SendVideoActivity and goes back once it returns.
 * Arguments are read once in onCreate, and the retained instance keeps its adapter when the view
 * is rebuilt.
 */
package com.pritaro.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pritaro.R;
import com.pritaro.activity.PurchaseActivity;
import com.pritaro.activity.SendVideoActivity;
import com.pritaro.adapter.SubscriptionAdapter;
import com.pritaro.database.parse.MessagesWorker;
import com.pritaro.database.parse.UserWorker;
import com.pritaro.dialog.CreateYourMessageDialog;
import com.pritaro.listener.UserInfoCallback;
import com.pritaro.model.FLMessage;
import com.pritaro.model.ProductDetail;
import com.pritaro.model.UserInfo;
import com.pritaro.model.layers.PurchaseLayer;
import com.pritaro.model_event.CreateYourMessageEvent;
import com.pritaro.model_event.SkuDetailsIsDownloaded;
import com.pritaro.utils.FragmentReplacer;
import com.pritaro.utils.LocationUtil;
import com.pritaro.utils.NetworkUtils;
import com.pritaro.utils.PurchaseUtil;
import com.pritaro.utils.SwooshSoundHelper;
import com.pritaro.view.ValidationTextView;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;

/**
 * Serves as its own row-click listener and as the back-button listener handed to the activity. It
 * is also the SaveCallback for the help-message save, whose result arrives in done.
 */
public class SubscriptionFragment extends Fragment implements AdapterView.OnItemClickListener,
        View.OnClickListener, SaveCallback {

    private static final String TAG = SubscriptionFragment.class.getSimpleName();
    /**
     * Request code for SendVideoActivity; onActivityResult matches it and then pops this screen.
     */
    private static final int REQUEST_SEND_VIDEO = 4;

    private ListView lvProducts;
    private ProgressBar pbDownloadIndicator;

    // Header
    private TextView tvNameOfTreasure;
    private ImageView ivImage;
    private TextView tvInfo;
    private TextView tvEligibleSubscriptions;
    private ValidationTextView tvValidIndicator;
    private TextView tvSubscriptionInfo;

    private View mHeaderView;

    /**
     * Filled only by the SkuDetailsIsDownloaded event; for VIP users it is replaced by free copies
     * before the adapter is built.
     */
    private ArrayList<ProductDetail> mProductDetails;
    private PurchaseActivity mActivity;
    private SubscriptionAdapter mAdapter;
    private String mNameOfTreasure;
    private String mUrlToPicture;
    private Date mExpirationDate;
    /**
     * Chooses between showing the list and the progress bar in initVisibility; set by the event
     * outside trouble mode, or by a successful user-info load.
     */
    private boolean mIsDownloaded;
    /**
     * Starts from the arguments but is overwritten by every SkuDetailsIsDownloaded event.
     */
    private boolean mIsTrouble;
    private boolean mIsVIPUser;
    /**
     * Fetched once by needToDownload; sendHelpMessage reads its display name.
     */
    private UserInfo mUserInfo;
    private int mCategoryId;

    /**
     * The keys written here are the ones checkExtra reads back in onCreate.
     */
    public static SubscriptionFragment newInstance(String _name, String _url,
                                                   Date _expirationDate, boolean _isTrouble, int _categoryId) {
        Bundle args = new Bundle();
        args.putString("extra_name_treasure", _name);
        args.putString("extra_image", _url);
        args.putSerializable("extra_date", _expirationDate);
        args.putBoolean("bool_extra", _isTrouble);
        args.putInt("extra_category_id", _categoryId);

        SubscriptionFragment fragment = new SubscriptionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    // --------------------------------------------------
    // Lifecycle
    // --------------------------------------------------

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a PurchaseActivity, or this cast throws ClassCastException.
        mActivity = (PurchaseActivity)activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained across configuration changes, so onCreate and checkExtra do not run again,
        // while mAdapter and mProductDetails survive into the next onCreateView.
        setRetainInstance(true);
        checkExtra();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_subscription, container, false);

        // The header has to exist before findUI looks up its views and before initListView adds it
        // to the list.
        inflateHeaderView(inflater);
        initActionBar();
        findUI(view);
        fillDataToUI();
        initListView();
        // The adapter is set after initListView has added the header; on older Android versions
        // addHeaderView must come before setAdapter.
        initAdapter();
        initVisibility();

        return view;
    }

    private void initActionBar() {
        if (mIsTrouble) {
            mActivity.setTitle(mActivity.getString(R.string.i_am_in_trouble));
        } else {
            mActivity.setTitle(mActivity.getString(R.string.subscription_fragment_title));
        }
        // The activity's back button reports clicks to onClick, which matches
        // action_bar_menu_imageView.
        mActivity.setBackButtonListener(this);
    }

    @Override
    public void onStart() {
        registerForEvents();
        super.onStart();
    }

    @Override
    public void onStop() {
        unregisterForEvents();
        super.onStop();
    }

    private void registerForEvents() {
        EventBus.getDefault().register(this);
    }

    private void unregisterForEvents() {
        EventBus.getDefault().unregister(this);
    }

    private void initAdapter() {
        // Three cases: products arrived and no adapter yet, so build one; an adapter survived a
        // view rebuild, so attach it to the new ListView; or no products yet, so the list stays
        // empty until the event.
        if (mProductDetails != null && mAdapter == null) {

            // For VIP users the list shows free copies of the products; the process-wide ones keep
            // their prices for the next user.
            if (mActivity.isVIPUser()) {
                ArrayList<ProductDetail> freeProducts = new ArrayList<ProductDetail>();
                for (ProductDetail p : mProductDetails) {
                    freeProducts.add(new ProductDetail(p.title, mActivity.getString(R.string.free), p.description, 0));
                }
                mProductDetails = freeProducts;
            }
            mAdapter = new SubscriptionAdapter(mActivity, mProductDetails, mIsTrouble);
            lvProducts.setAdapter(mAdapter);
        } else if(mAdapter != null) {
            lvProducts.setAdapter(mAdapter);
        }
    }

    // --------------------------------------------------
    // Intent
    // --------------------------------------------------

    private void checkExtra() {
        Bundle args = getArguments();
        // Only a non-empty bundle is read; absent keys fall back to false for the trouble flag and
        // -1 for the category id.
        if (args.size() != 0) {
            mNameOfTreasure = args.getString("extra_name_treasure");
            mUrlToPicture = args.getString("extra_image");
            mExpirationDate = (Date) args.getSerializable("extra_date");
            mIsTrouble = args.getBoolean("bool_extra", false);
            mCategoryId = args.getInt("extra_category_id", -1);
        }
    }

    // --------------------------------------------------
    // Inflating
    // --------------------------------------------------

    private void inflateHeaderView(LayoutInflater _inflater) {
        // Inflated without a parent so the ListView can take it as its header instead.
        mHeaderView = _inflater.inflate(R.layout.header_subscription_fragment,
                null, false);
    }

    // --------------------------------------------------
    // UI
    // --------------------------------------------------

    private void findUI(View _view) {
        findUIFragment(_view);
        findUIHeader();
    }

    private void findUIFragment(View _view) {
        lvProducts = (ListView) _view.findViewById(R.id.lvProducts_FS);
        pbDownloadIndicator = (ProgressBar) _view.findViewById(R.id.pbDownloadIndicator_FS);
    }

    private void findUIHeader() {
        tvNameOfTreasure = (TextView) mHeaderView.findViewById(R.id.tvNameOfTreasure_HSF);
        tvInfo = (TextView) mHeaderView.findViewById(R.id.tvInfoOfPurchase_HSF);
        tvEligibleSubscriptions = (TextView) mHeaderView.findViewById(R.id.tvEligible_HSF);
        tvValidIndicator = (ValidationTextView) mHeaderView.findViewById(R.id.tvValidIndicator_HSF);
        tvSubscriptionInfo = (TextView) mHeaderView.findViewById(R.id.tvSubscriptionInfo_HSF);
        ivImage = (ImageView) mHeaderView.findViewById(R.id.ivImage_HSF);
    }

    private void initVisibility() {
        if (mIsDownloaded) {
            lvProducts.setVisibility(View.VISIBLE);
            pbDownloadIndicator.setVisibility(View.GONE);
        } else {
            lvProducts.setVisibility(View.GONE);
            pbDownloadIndicator.setVisibility(View.VISIBLE);
        }
    }

    // --------------------------------------------------
    // Init
    // --------------------------------------------------

    private void initListView() {
        // The header is not selectable and occupies position 0, so every product row's position is
        // one higher than its index.
        lvProducts.addHeaderView(mHeaderView, null, false);
        lvProducts.setOnItemClickListener(this);
    }

    // --------------------------------------------------
    // ListView
    // --------------------------------------------------

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        itemClicked(position);
    }

    private void itemClicked(int _position) {
        if (!NetworkUtils.isNetworkAvailable(mActivity)) {
            makeToast(mActivity.getString(R.string.check_your_connection));
        } else {
            if (mIsTrouble) {
                // Removes the header offset: the first product row arrives as position 1 and
                // becomes index 0.
                sendHelpMessage(_position - 1);
            } else {
                openDetailsFragment(_position - 1);
            }
        }
    }

    // --------------------------------------------------
    // onClick
    // --------------------------------------------------

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_bar_menu_imageView:
                mActivity.onBackPressed();
                break;
        }
    }

    // --------------------------------------------------
    // SendHelpMessage
    // --------------------------------------------------

    private void sendHelpMessage(int _position) {
        // Reached only in trouble mode, so getList is called with false; the flag is read from
        // that list and the text from getTroubleProductList, both at the same index.
        if (((ProductDetail) PurchaseLayer.get(mActivity).getList(!mIsTrouble).get(_position)).isCreateYourMessage) {
            // The dialog's result comes back as a CreateYourMessageEvent, whose onEvent handler
            // calls sendHelpMessage(String).
            CreateYourMessageDialog.show(mActivity);
        } else {
            String text = ((ProductDetail) PurchaseLayer.get(mActivity).getTroubleProductList().get(_position)).description;
            sendHelpMessage(text);
        }
    }

    /**
     * Builds the message from the current Parse user, mUserInfo's display name and the last known
     * location. mUserInfo is set by needToDownload's success callback, which trouble mode starts
     * from fillDataToUI.
     */
    private void sendHelpMessage(String _message) {
        Location location = LocationUtil.getLastKnownLocation(mActivity);

        FLMessage helpMessage = new FLMessage();
        helpMessage.setFromUser(ParseUser.getCurrentUser());
        helpMessage.setFromDisplayName(mUserInfo.getDisplayName());
        helpMessage.setLocation(new ParseGeoPoint(location.getLatitude(), location.getLongitude()));
        helpMessage.setSharedUserInfo(true);
        helpMessage.setText(_message);

        // A local copy is pinned, then the save reports its result to done because this fragment
        // is the callback.
        helpMessage.pinInBackground();
        MessagesWorker.saveMessage(helpMessage.getParseObject(), this);
    }

    @Override
    public void done(ParseException e) {
        // Success plays the sound, confirms and opens the video screen; any exception only shows
        // the connection toast.
        if (e == null) {
            SwooshSoundHelper.play(mActivity);
            makeToast(getString(R.string.send_message_ok));
            openVideoActivity();
        } else {
            makeToast(getString(R.string.check_your_connection));
        }
    }

    // --------------------------------------------------
    // onActivityResult
    // --------------------------------------------------

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_SEND_VIDEO:
                // Any result from the video screen, whatever its resultCode, closes this fragment
                // through the activity's back handling.
                mActivity.onBackPressed();
                break;
        }
    }

    private void openVideoActivity() {
        Intent intent = new Intent(mActivity, SendVideoActivity.class);
        startActivityForResult(intent, REQUEST_SEND_VIDEO);
    }

    // --------------------------------------------------
    // Replacing
    // --------------------------------------------------

    private void openDetailsFragment(int _position) {
        replaceFragment(_position);
    }

    private void replaceFragment(int _position) {
        // The index passed on is already corrected for the header row.
        FragmentReplacer.replaceCurrentFragment(mActivity,
                SubscriptionDetailsFragment.newInstance(_position, mIsTrouble, mUrlToPicture));
    }

    // --------------------------------------------------
    // Events
    // --------------------------------------------------

    public void onEvent(SkuDetailsIsDownloaded _skuDetails) {
        // The old trouble flag is checked before the event's flag replaces it; in trouble mode the
        // list is revealed only once the user info loads.
        if(!mIsTrouble) {
            mIsDownloaded = true;
        }
        mIsTrouble = _skuDetails.mIsTrouble;
        mProductDetails = _skuDetails.mProductList;
        fillDataToUI();
        // Once an adapter exists, a later event only reattaches it, so a new product list does not
        // reach the rows.
        initAdapter();
        initVisibility();
    }

    public void onEvent(CreateYourMessageEvent _event) {
        sendHelpMessage(_event.message);
        // Echoes the submitted text back to the user after sending starts.
        makeToast("Your Message: " + _event.message);
    }

    // --------------------------------------------------
    // Filling Data
    // --------------------------------------------------

    private void fillDataToUI() {
        // The header is filled only for a named item or in trouble mode; otherwise it keeps its
        // layout defaults.
        if(mNameOfTreasure != null || mIsTrouble) {
            loadPictureDependsOnPrev(mUrlToPicture, ivImage);
            if (mIsTrouble) {
                tvEligibleSubscriptions.setText(mActivity.getString(R.string.what_happened));
            }
            createSpannedTextAndSetToHeader();
            tvNameOfTreasure.setText(mNameOfTreasure);
            // Three outcomes: a valid purchase shows the remaining days in either mode; an invalid
            // one shows the purchase description outside trouble mode; in trouble mode it hides
            // the indicator and shows the trouble info.
            tvValidIndicator.setValidPurchase(PurchaseUtil.isValidPurchase(mExpirationDate));
            if (PurchaseUtil.isValidPurchase(mExpirationDate)) {
                tvValidIndicator.setText(getString(R.string.validate_subscription));
                tvInfo.setText(getString(R.string.remaining_time) + " " +
                        PurchaseUtil.getDifference(mExpirationDate) + " " + getString(R.string.days));
            } else if (!mIsTrouble){
                tvInfo.setText(R.string.purchase_description);
            } else {
                tvValidIndicator.setVisibility(View.GONE);
                tvInfo.setText(R.string.text_im_in_trouble_info);
            }
        }
    }

    /**
     * In trouble mode the URL argument is ignored; the profile placeholder is shown while the
     * user's own picture is fetched.
     */
    private void loadPictureDependsOnPrev(String _url, ImageView _imageView) {
        if (mIsTrouble) {
            ivImage.setImageResource(R.drawable.profile_photo);
            Log.d("UserInfo", "needToDownload");
            needToDownload();
        } else {
            loadPicture(_url, _imageView);
        }
    }

    private void createSpannedTextAndSetToHeader() {
        if (mIsTrouble) {
            String strFirstHeader = mActivity.getString(R.string.trouble_first_header);
            String strSecondHeader = mActivity.getString(R.string.trouble_first_header_alarm);
            Spannable spannable = new SpannableString(strFirstHeader + " " + strSecondHeader);
            // The red span starts at the end of the first part and covers the joining space and
            // the second part; with "AB" and "CD" the text is "AB CD" and the span runs from 2 to
            // 5.
            spannable.setSpan(new ForegroundColorSpan(Color.RED), strFirstHeader.length(),
                    strFirstHeader.length() + strSecondHeader.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvSubscriptionInfo.setText(spannable);
        }
    }

    private void needToDownload() {
        // The user info is fetched only on the first call; later calls reuse it.
        if (mUserInfo == null) {
            UserWorker.getUserInfo(new UserInfoCallback() {
                @Override
                public void onSuccess(UserInfo userInfo) {
                    mUserInfo = userInfo;
                    // The display name becomes the header name, so later fillDataToUI calls pass
                    // their name check even outside trouble mode.
                    mNameOfTreasure = userInfo.getDisplayName();
                    // Set before fillUserData so its initVisibility call swaps the progress bar
                    // for the list.
                    mIsDownloaded = true;
                    fillUserData();
                }

                @Override
                public void onFailure(String error) {
                    Toast.makeText(mActivity, R.string.error_in_downloading, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            fillUserData();
        }
    }

    private void fillUserData() {
        loadPicture(getUrlFromUser(mUserInfo), ivImage);
        tvNameOfTreasure.setText(mUserInfo.getDisplayName());
        initVisibility();
    }

    private String getUrlFromUser(UserInfo _userInfo) {
        String url = null;
        // Returns null when the user record has no "image" file, leaving the view on the
        // placeholder.
        ParseFile parseFile = _userInfo.getParseObject().getParseFile("image");
        if (parseFile != null) {
            url = parseFile.getUrl();
        }
        return url;
    }

    // --------------------------------------------------
    // Picture
    // --------------------------------------------------

    private void loadPicture(String _url, ImageView _imageView) {
        // The same fallback drawable serves as placeholder and error image, chosen by mode.
        int imageToLoad = mIsTrouble ? R.drawable.profile_photo : R.drawable.intro_3;
        Picasso.with(mActivity)
                .load(_url)
                .fit()
                .centerCrop()
                .error(imageToLoad)
                .placeholder(imageToLoad)
                .into(_imageView);
    }

    // --------------------------------------------------
    // Toast
    // --------------------------------------------------

    private void makeToast(String _message) {
        Toast.makeText(mActivity, _message, Toast.LENGTH_SHORT).show();
    }

}
