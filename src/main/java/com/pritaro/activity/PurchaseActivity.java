/*
 * Shows the subscription screen for a treasure and runs the in-app purchase flow with the anjlab
 * BillingProcessor. Creation reads the launch extras and starts two downloads, one for the app
 * setting and one for the user info. Only a successful user-info download adds
 * SubscriptionFragment and creates the billing processor. Once billing is initialised, the
 * activity either reuses product lists cached in PurchaseLayer or fetches SKU details on a
 * background BillingHelper, and in both cases it posts SkuDetailsIsDownloaded on the EventBus.
 * Purchase results and billing errors are also relayed as EventBus events, and the public finish
 * methods return the outcome to the caller or update the stored treasure.
 */
package com.pritaro.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.pritaro.R;
import com.pritaro.api_billing.BillingHelper;
import com.pritaro.api_billing.PurchaseOwnProductsHelper;
import com.pritaro.application.Application;
import com.pritaro.database.parse.AppSettingWorker;
import com.pritaro.database.parse.TreasureWorker;
import com.pritaro.database.parse.UserWorker;
import com.pritaro.dialog.TutorialDialogManager;
import com.pritaro.fragment.SubscriptionFragment;
import com.pritaro.listener.ApiCallback;
import com.pritaro.listener.AppSettingCallback;
import com.pritaro.listener.BillingHelperListener;
import com.pritaro.listener.DialogHelper;
import com.pritaro.listener.UserInfoCallback;
import com.pritaro.model.AppSetting;
import com.pritaro.model.ProductDetail;
import com.pritaro.model.Treasure;
import com.pritaro.model.UserInfo;
import com.pritaro.model.layers.PurchaseLayer;
import com.pritaro.model_event.PurchaseErrorEvent;
import com.pritaro.model_event.PurchaseSuccessEvent;
import com.pritaro.model_event.SkuDetailsIsDownloaded;
import com.pritaro.utils.AnalitycUtils;
import com.pritaro.utils.FragmentReplacer;
import com.pritaro.utils.PurchaseUtil;
import com.pritaro.utils.SkuDetailsConverter;
import com.pritaro.utils.SwooshSoundHelper;
import com.parse.ParseException;
import com.parse.ParseObject;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;

public class PurchaseActivity extends BaseActivity implements BillingProcessor.IBillingHandler,
		BillingHelperListener {

	private static final String TAG = PurchaseActivity.class.getSimpleName();
	/**
	 * Request code for SendVideoActivity, so its result can be told apart from billing results in
	 * onActivityResult.
	 */
	private static final int REQUEST_VIDEO = 2657;

	private String mBroadcastMessageId;
	private String mNameOfTreasure;
	private String mTreasureId;
	private String mUrlToPicture;
	private Date mExpirationDay;
	private boolean mIsTrouble;
	private boolean mIsAlarm;
	private int mCategoryId;

	/**
	 * Together these decide isVIPUser; each stays false until its own download succeeds.
	 */
	private boolean mfreeInApp;
	private boolean mIsVIPUser;

	private BillingProcessor mBillingProcessor;
	private ArrayList<ProductDetail> mProductDetails;
	private BillingHelper mBillingWorker;

	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.activity_purchase);
		AnalitycUtils.contentViewEvent("PurchaseScreen", this);
		
		checkExtra();
		
		setUpActionBar();
		
		downloadAppSetting();
		
		// The fragment and the billing setup wait only for this download, not for the app setting.
		downloadUserInfo();
	}
	
	@Override
	public int getContainerId() {
		return R.id.flContainer_AP;
	}

	private void downloadUserInfo() {
		UserWorker.getUserInfo(new UserInfoCallback() {
			
			@Override
			public void onSuccess(UserInfo _userInfo) {
				mIsVIPUser = _userInfo.isVIPUser();
				// The fragment and the billing processor are created only on this path.
				initPropertyIfUserInfoDownloade();
			}
			
			@Override
			public void onFailure(String _error) {
				// On failure only a toast is shown: no fragment is added and mBillingProcessor
				// stays null, which onDestroy and onActivityResult check for.
				Toast.makeText(PurchaseActivity.this, R.string.error_in_downloading, Toast.LENGTH_SHORT).show();
			}
		});
		
		
	}

	private void downloadAppSetting() {
		AppSettingWorker.getAppSetting(new AppSettingCallback() {
			
			@Override
			public void onSuccess(AppSetting _appSetting) {
				// Read by isVIPUser; if this call fails, the flag keeps its default of false.
				mfreeInApp = _appSetting.getFreeInApp();
			}
			
			@Override
			public void onFailure(String _error) {
				Log.d(TAG, "AppSetting load failed: " + _error);
			}
		});
	}

	private void initPropertyIfUserInfoDownloade() {
		initFragment();
		initBillingProcessor();
	}

	private void showDialogIfAlarmReminder() {
		if (mIsAlarm) {
			TutorialDialogManager.showDialog(this, mDialogHelper);
		}
	}

	/**
	 * Supplies the title and text of the reminder dialog; its button only closes the dialog.
	 */
	private final DialogHelper mDialogHelper = new DialogHelper() {
		
		@Override
		public String getTitle() {
			return mNameOfTreasure;
		}
		
		@Override
		public String getDescription() {
			return getString(R.string.repeat_reminder_description);
		}
		
		@Override
		public String getBtnText() {
			return getString(R.string.ok);
		}
		
		@Override
		public void performAction() {
			TutorialDialogManager.dismissDialog();
		}
	};
	
	/**
	 * Relaunches this activity with the same extras and finishes the current instance, giving a
	 * fresh screen with identical launch data.
	 */
	private final void startPurchaseActivity() {
		Intent intent = new Intent(this, PurchaseActivity.class);
		intent.putExtras(getIntent());
		startActivity(intent);
		finish();
	}

	/**
	 * Missing string extras and a missing date become null, and missing booleans become false.
	 */
	private void checkExtra() {
		mNameOfTreasure = getIntent().getStringExtra("extra_name_treasure");
		mUrlToPicture = getIntent().getStringExtra("extra_image");
		mBroadcastMessageId = getIntent().getStringExtra("extra_id");
		mTreasureId = getIntent().getStringExtra("extra_treasure_id");
		mExpirationDay = (Date) getIntent().getSerializableExtra("extra_date");
		mIsTrouble = getIntent().getBooleanExtra("bool_extra", false);
		mIsAlarm = getIntent().getBooleanExtra("extra_alarm", false);
		// -1 marks a missing category.
		mCategoryId = getIntent().getIntExtra("extra_category_id", -1);
	}
	
	private final void setUpActionBar() {
		initActionBar();
		setActionBarBackButtonEnable(true);
	}
	
	public void setTitle(String _title) {
		tvTitle.setText(_title);
	}

	public void setBackButtonListener(View.OnClickListener _onClickListener) {
		setActionBarMenuButtonListener(_onClickListener);
	}

	public void showBackButton(boolean _needShow) {
	}

	private void initFragment() {
		FragmentReplacer.addFragment(PurchaseActivity.this,
				SubscriptionFragment.newInstance(mNameOfTreasure, mUrlToPicture, mExpirationDay, mIsTrouble, mCategoryId));
	}

	/**
	 * Requires initBillingProcessor to have run, which happens only after a successful user-info
	 * download.
	 */
	public void purchaseProduct(String _productId) {
		mBillingProcessor.purchase(PurchaseActivity.this, _productId);
	}
	

	private void initBillingProcessor() {
		// The in_app_purchase_id string is passed as the license key, and this activity receives
		// the billing callbacks.
		mBillingProcessor = new BillingProcessor(PurchaseActivity.this, getString(R.string.in_app_purchase_id), this);
		mBillingProcessor.loadOwnedPurchasesFromGoogle();
	}
	
	/**
	 * Without a treasure id, the date and plan position go back to the caller as the activity
	 * result. With one, the stored treasure's expiration is updated instead and no result is set.
	 */
	public void finishWithSuccess(Date _date, final int _position) {
		if (mTreasureId == null) {
			finishWithSuccessIfTreasureIdNull(_date, _position);
		} else {
			finishWithSuccessIfTreasureIdNotNull(_date, _position);
		}
	}

	private final void finishWithSuccessIfTreasureIdNull(Date _date, int _position) {
		Intent extraResult = new Intent();
		extraResult.putExtra("extra_date", _date);
		extraResult.putExtra("extra_position", _position);
		
		setResult(RESULT_OK, extraResult);
		finish();
	}

	private final void finishWithSuccessIfTreasureIdNotNull(Date _date, final int _position) {
		TreasureWorker.getTreasureByIdInBackground(mTreasureId, new ApiCallback() {
			
			@Override
			public void onSuccess(ParseObject _parseObject) {
				Treasure treasure = new Treasure(_parseObject);
				// PurchaseUtil derives the expiration from the plan position, and the treasure is
				// saved before the screen closes.
				PurchaseUtil.setExpirationDate(_position, treasure);
				treasure.save();
				
				finish();
			}
			
			@Override
			public void onError(ParseException _parseException) {
				Log.e(TAG, "Exception: ", _parseException);
				finish();
			}
		});
	}
	
	/**
	 * Called when the trouble video returns RESULT_OK; it closes with RESULT_CANCELED and no data.
	 */
	public void finishTroubleSuccess() {
		setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * Unlike the other finish methods, this keeps the activity open and only pops the fragment
	 * back stack.
	 */
	public void finishWithError() {
		setResult(RESULT_CANCELED);
		FragmentReplacer.popBackStack(this);
	}

	@Override
	public void onProductPurchased(String productId, TransactionDetails details) {

		// Subscribers get the success event before the purchase is consumed; consuming lets the
		// same product be bought again.
		EventBus.getDefault().post(new PurchaseSuccessEvent(productId, details));
		mBillingProcessor.consumePurchase(details.productId);
	}

	@Override
	public void onPurchaseHistoryRestored() {
		// Runs on the thread pool with the processor that has just restored the owned purchases.
		PurchaseOwnProductsHelper purchaseOwnProductsHelper = new PurchaseOwnProductsHelper(
				mBillingProcessor);

		purchaseOwnProductsHelper.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void onBillingError(int errorCode, Throwable error) {
		EventBus.getDefault().post(new PurchaseErrorEvent(error));
	}

	@Override
	public void onBillingInitialized() {
		mBillingProcessor.loadOwnedPurchasesFromGoogle();
		needToDownload();
	}

	private void needToDownload() {
		// The flag is the inverse of mIsTrouble, matching the list that processResponse fills; a
		// cached list skips the SKU query.
		if (PurchaseLayer.get(getApplicationContext()).isListDownloaded(!mIsTrouble)) {
			sendListDownloadedEvent();
		} else {
			downloadSkuDetails();
		}
	}

	private void downloadSkuDetails() {
		// BillingHelper reports back through onSuccess or onError on this activity.
		mBillingWorker = new BillingHelper(mBillingProcessor, this, !mIsTrouble);
		mBillingWorker.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void onSuccess(ArrayList<SkuDetails> skuDetailsList) {
		processResponse(skuDetailsList);
		sendListDownloadedEvent();
	}

	/**
	 * Trouble and treasure products are cached in separate PurchaseLayer lists, so a later launch
	 * of either kind reuses its own list.
	 */
	private void processResponse(ArrayList<SkuDetails> skuDetailsList) {
		if(mIsTrouble) {
			PurchaseLayer.get(getApplicationContext()).setTroubleList(SkuDetailsConverter.convert(skuDetailsList, this));
		} else {
			PurchaseLayer.get(getApplicationContext()).setTreasureList(SkuDetailsConverter.convert(skuDetailsList, this));
		}
	}

	private void sendListDownloadedEvent() {
		 // Posted together with the trouble flag so subscribers know which kind of list they
		 // received.
		 mProductDetails = PurchaseLayer.get(getApplicationContext()).getList(!mIsTrouble);
		EventBus.getDefault().post(new SkuDetailsIsDownloaded(mProductDetails, mIsTrouble));	
	}

	@Override
	public void onError() {
		
	}
	
	@Override
	protected void onDestroy() {
        // Null when the user-info download failed.
        if (mBillingProcessor != null) {
            mBillingProcessor.release();
        }
        super.onDestroy();
	}
	
	/**
	 * Starts the sending video for a result under REQUEST_VIDEO and plays the swoosh sound.
	 */
	public void openBroadcastVideoActivity() {
		Intent intent = new Intent(this, SendVideoActivity.class);
		startActivityForResult(intent, REQUEST_VIDEO);
		SwooshSoundHelper.play(this);
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing processor sees every result first, and only results it does not handle reach
        // the video check and the superclass. Nothing is handled while mBillingProcessor is null.
        // Example: RESULT_OK with REQUEST_VIDEO closes the screen through finishTroubleSuccess.
        if (mBillingProcessor != null && !mBillingProcessor.handleActivityResult(requestCode, resultCode, data)) {
            if (resultCode == RESULT_OK && requestCode == REQUEST_VIDEO) {
            	finishTroubleSuccess();
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		// Marks the app as in the foreground while this screen is resumed; onPause clears the
		// flag.
		Application.sIsAppRunning = true;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Application.sIsAppRunning = false;
	}

	/**
	 * Free in-app mode or a VIP account each grants access. Both flags are false until their
	 * downloads succeed, so an early call returns false.
	 */
	public final boolean isVIPUser() {
		Log.d(TAG, "App Free: " + Boolean.toString(mfreeInApp) + "  Is VIP: " + Boolean.toString(mIsVIPUser));
		return mfreeInApp || mIsVIPUser;
	}

	public final String getBroadcastMessageId() {
		return mBroadcastMessageId;
	}
}
