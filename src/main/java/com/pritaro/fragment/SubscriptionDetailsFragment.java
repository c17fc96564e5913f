/*
 * Shows one product from PurchaseLayer's treasure or trouble list, picked by the id and flag in
 * the fragment arguments, and handles buying or claiming it. onCreate reads the arguments and
 * loads the model before onCreateView fills the views. A missing id shows an error and pops the
 * back stack. A click on the price or purchase view then takes one of four paths: finish at once,
 * start a store purchase, open the broadcast video, or mark the broadcast message read. Store
 * results arrive as EventBus events, delivered only between onStart and onStop because
 * registration is tied to those calls.
 */
package com.pritaro.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pritaro.R;
import com.pritaro.activity.PurchaseActivity;
import com.pritaro.database.parse.MessagesWorker;
import com.pritaro.listener.ApiCallbackFLMessage;
import com.pritaro.model.FLMessage;
import com.pritaro.model.ProductDetail;
import com.pritaro.model.layers.PurchaseLayer;
import com.pritaro.model_event.PurchaseErrorEvent;
import com.pritaro.model_event.PurchaseSuccessEvent;
import com.pritaro.utils.FragmentReplacer;
import com.parse.ParseException;
import com.parse.SaveCallback;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.util.Date;

public class SubscriptionDetailsFragment extends Fragment implements View.OnClickListener {

    /**
     * Set in onAttach. The host must be a PurchaseActivity, or the cast throws ClassCastException.
     */
    private PurchaseActivity mActivity;

    private TextView tvTitle, tvDescription, tvPrice, tvPurchase;
    private ProductDetail mModel;

    /**
     * -1 means no id was passed, and initModel checks for it.
     */
    private int mId = -1;

    private ImageView ivImage;

    /**
     * Picks the trouble list over the treasure list. After a paid purchase of a product that is
     * not a repeat alert, it also opens the broadcast video instead of finishing.
     */
    private boolean mIsTrouble;

    private String mUrl;

    /**
     * The three keys written here are the ones checkExtra reads back.
     */
    public static SubscriptionDetailsFragment newInstance(int _id, boolean _isTrouble, String _url) {
        Bundle args = new Bundle();
        args.putInt("extra_id", _id);
        args.putBoolean("bool_extra", _isTrouble);
        args.putString("extra_image", _url);
        SubscriptionDetailsFragment subscriptionFragment = new SubscriptionDetailsFragment();
        subscriptionFragment.setArguments(args);
        return subscriptionFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (PurchaseActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must be read before the model can be chosen.
        checkExtra();
        initModel();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_subscription_details, container, false);
        initActionBar();
        findUI(view);
        initListeners();
        fillDataToUI();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop keeps the EventBus calls paired, so
        // purchase events reach only a started fragment.
        registerForEvents();
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterForEvents();
    }

    private void registerForEvents() {
        EventBus.getDefault().register(this);
    }

    private void unregisterForEvents() {
        EventBus.getDefault().unregister(this);
    }

    private void initActionBar() {
        mActivity.setTitle(getString(R.string.subscription_details_fragment_title));
        mActivity.setBackButtonListener(this);
    }

    private void checkExtra() {
        Bundle bundle = getArguments();
        // An empty bundle leaves mId at -1, which initModel treats as an error.
        if (bundle.size() != 0) {
            mId = bundle.getInt("extra_id", -1);
            mIsTrouble = bundle.getBoolean("bool_extra", false);
            mUrl = bundle.getString("extra_image");
        }
    }

    private void initModel() {
        // With no product, the toast and back-stack pop happen during onCreate. mModel stays null,
        // so fillDataToUI writes nothing.
        if (mId == -1) {
            Toast.makeText(mActivity, R.string.error_in_downloading, Toast.LENGTH_LONG).show();
            popBackStack();
        } else {
            initAppropriateModel();
        }
    }

    private void initAppropriateModel() {
        if (!mIsTrouble) {
            // Treasure products are looked up by mId in PurchaseLayer's list.
            mModel = PurchaseLayer.get(mActivity.getApplicationContext()).getTreasureProductList().get(mId);
        } else {
            if (isRightId()) {
                mModel = PurchaseLayer.get(mActivity.getApplicationContext()).getTroubleProductList().get(mId);
            }
        }
    }

    /**
     * True only when productId is set. purchaseClicked takes the billing or instant-finish path
     * only then, and the broadcast video otherwise.
     */
    private boolean isRightId() {
        boolean isRight = true;
        if (mModel.productId == null) {
            isRight = false;
        }
        return isRight;
    }

    private void popBackStack() {
        FragmentReplacer.popBackStack(mActivity);
    }

    private void findUI(View _view) {
        tvDescription = (TextView) _view.findViewById(R.id.tvDescriptionProduct_FSD);
        tvPrice = (TextView) _view.findViewById(R.id.tvPriceProduct_FSD);
        tvPurchase = (TextView) _view.findViewById(R.id.tvPurchase_FSD);
        tvTitle = (TextView) _view.findViewById(R.id.tvTitleProduct_FSD);
        ivImage = (ImageView) _view.findViewById(R.id.ivImage_FSD);
    }

    private void initListeners() {
        tvPurchase.setOnClickListener(this);
        tvPrice.setOnClickListener(this);
    }

    private void fillDataToUI() {
        // Nothing is filled when no model was loaded.
        if (mModel != null) {
            loadPicture(ivImage, mUrl);
            tvTitle.setText(mModel.title);
            // A zero price shows only the currency text, and a nonzero price is followed by a
            // space and the currency. For a VIP user both are replaced by the free string.
            if (mModel.price == 0) {
                tvPrice.setText(mModel.currency);
            } else {
                tvPrice.setText(String.valueOf(mModel.price) + " " + mModel.currency);
            }
            if (mActivity.isVIPUser()) {
                tvPrice.setText(mActivity.getString(R.string.free));
            }
            tvDescription.setText(mModel.description);
        }
    }

    private void loadPicture(ImageView _imageView, String _url) {
        // The intro_3 drawable serves as both placeholder and error image. fit with centerCrop
        // scales the picture to the view and crops the overflow.
        Picasso.with(mActivity)
                .load(_url)
                .fit()
                .centerCrop()
                .error(R.drawable.intro_3)
                .placeholder(R.drawable.intro_3)
                .into(_imageView);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The action bar's menu image, registered through setBackButtonListener, acts as Back.
            case R.id.action_bar_menu_imageView:
                FragmentReplacer.popBackStack(mActivity);
                break;
            case R.id.tvPriceProduct_FSD:
            case R.id.tvPurchase_FSD:
                purchaseClicked();
                break;
        }
    }

    private void purchaseClicked() {
        // Takes the purchase branch when the user has to pay or the product is not a repeat alert.
        // A VIP user or a free product with a repeat alert goes straight to marking the broadcast
        // message. Example: a non-VIP user, price 0, no repeat alert and a set productId lead to
        // finishWithSuccess with the current date.
        if ((!mActivity.isVIPUser() && mModel.price != 0) || !mModel.isRepeatAlart) {
            if (isRightId()) {
                // Free or VIP finishes now with the current date. Otherwise purchaseProduct starts
                // billing, and the outcome comes back through onEvent.
                if (mModel.price == 0 || mActivity.isVIPUser()) {
                    mActivity.finishWithSuccess(new Date(), mId);
                } else {
                    mActivity.purchaseProduct(mModel.productId);
                }
            } else {
                // Without a productId, the title is toasted and the broadcast video opens, with no
                // charge.
                Toast.makeText(mActivity, mModel.title, Toast.LENGTH_SHORT).show();
                mActivity.openBroadcastVideoActivity();
            }
        } else {
            sendPushNotificationToCommunity();
        }
    }


    /**
     * EventBus calls this after a successful purchase. A repeat alert marks the broadcast message,
     * and a trouble product opens the video. Otherwise the activity finishes with the purchase
     * time from the transaction.
     */
    public void onEvent(PurchaseSuccessEvent _event) {

        if (mModel.isRepeatAlart) {
            sendPushNotificationToCommunity();
        } else {
            if (mIsTrouble) {
                mActivity.openBroadcastVideoActivity();
            } else {
                mActivity.finishWithSuccess(_event.transactionDetails.purchaseTime, mId);
            }
        }
    }

    /**
     * Any purchase error ends the activity through finishWithError.
     */
    public void onEvent(PurchaseErrorEvent _event) {
        mActivity.finishWithError();
    }

    private final void sendPushNotificationToCommunity() {

        // Without a broadcast message id nothing happens, not even the video.
        if (mActivity.getBroadcastMessageId() != null) {

            MessagesWorker.getMessageById(mActivity.getBroadcastMessageId(), new ApiCallbackFLMessage() {
                @Override
                public void onSuccessFlMessage(FLMessage _message) {

                    // Marks the message read and saves it in the background. The save result is
                    // only logged, and the video opens without waiting for it.
                    _message.setUnread(false);
                    MessagesWorker.saveMessage(_message.getParseObject(), new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            if (e == null) {
                                Log.d("MessageSaved", "Message is saved!");
                            } else {
                                Log.d("MessageSaved", "Exception: ", e);
                            }
                        }
                    });
                    mActivity.openBroadcastVideoActivity();
                }

                @Override
                public void onErrorFlMessage(ParseException _exception) {
                    // A failed fetch is only logged, and the video does not open.
                    Log.e("Message", "Error: ", _exception);
                }
            });
        }
    }
}
