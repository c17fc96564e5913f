/*
 * Shows a privacy policy web page in a WebView and returns the user's accept or cancel choice to
 * the calling activity. onCreate sets up a custom action bar holding Accept and Cancel text views,
 * copies the launching intent's extras into a result intent, and starts loading the page with a
 * progress bar shown in place of the WebView. A FindLostChromeClient reports load progress back
 * through ProgressListener, and at full progress the activity swaps the progress bar for the
 * WebView. Tapping Accept or Cancel returns RESULT_OK or RESULT_CANCELED with the copied extras
 * and finishes.
 */
package com.pritaro.activity.privacy_policy;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pritaro.R;
import com.pritaro.activity.privacy_policy.webview_clients.FindLostChromeClient;
import com.pritaro.activity.privacy_policy.webview_clients.ProgressListener;

public class PrivacyPolicyActivity extends AppCompatActivity implements ProgressListener, View.OnClickListener {

	// debug
	public static final String TAG = PrivacyPolicyActivity.class.getSimpleName();

	/**
	 * Progress value WebChromeClient reports for a fully loaded page; onProgressChanged tests for
	 * equality, so any lower value leaves the spinner showing.
	 */
	private static int MAX_PROGRESS = 100;

	/**
	 * Carries a copy of the launching intent's extras back to the caller with either result code.
	 */
	private Intent mResultIntent;

	// ui component
	private ProgressBar pbProgressIndicator;
	private WebView wvPrivacyPolicy;
    private TextView tvAccept;
	private TextView tvCancel;

	private View mCustomActionBar;

	/**
	 * Starts false and becomes true once the page reports full progress; setUpVisibility reads it
	 * to choose between spinner and WebView.
	 */
	private boolean mIsDownloaded;

	// override methods
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privacy_policy);

		// init framework
		initActionBar();
		// Must follow initActionBar, which sets mCustomActionBar; initListeners later needs both
		// these views and the ones from findUI.
		findCustomACtionBarUI();
		checkExtra();
		findUI();
		// listeners
		initListeners();
		// set ui elements
		setUpVisibility();
		// web view setup
		setSettingsForWebView();
		// web view clients
		setClientsToWebView();
		// load url
		loadUrl();
	}


    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {

            // remove elements from actionbar
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);

            //CUSTOM ACTION BAR
            actionBar.setDisplayShowCustomEnabled(true);
            // This layout replaces the home, title and up elements hidden above.
            actionBar.setCustomView(R.layout.custom_ab_privacy_policy);

            //set toolbar navigation to zero
            mCustomActionBar = actionBar.getCustomView();
            // The custom view sits inside the support Toolbar; zeroing its content insets lets the
            // layout span the full width instead of starting after the default inset.
            Toolbar parent = (Toolbar) mCustomActionBar.getParent();
            parent.setContentInsetsAbsolute(0, 0);
        }
    }


	private void findCustomACtionBarUI() {
		tvAccept = (TextView) mCustomActionBar.findViewById(R.id.tvAccept_CAPP);
		tvCancel = (TextView) mCustomActionBar.findViewById(R.id.tvCancel_CAPP);
	}

	// custom methods
	private void checkExtra() {
		mResultIntent = new Intent();
		// putExtras(Intent) copies every extra of the launching intent into the result.
		mResultIntent.putExtras(getIntent());
	}

	private void findUI() {
		wvPrivacyPolicy = (WebView) findViewById(R.id.wvPrivacyPolicy_APP);
		pbProgressIndicator = (ProgressBar) findViewById(R.id.pbProgressIndicator_APP);
	}

	private void initListeners() {
        tvCancel.setOnClickListener(this);
		tvAccept.setOnClickListener(this);
	}

	private void setUpVisibility() {
		// On the first call from onCreate the flag is false, so the spinner shows and the WebView
		// stays hidden until loading completes.
		if (mIsDownloaded) {
			pbProgressIndicator.setVisibility(View.GONE);
			wvPrivacyPolicy.setVisibility(View.VISIBLE);
		} else {
			pbProgressIndicator.setVisibility(View.VISIBLE);
			wvPrivacyPolicy.setVisibility(View.GONE);
		}
	}

	private void setSettingsForWebView() {
		WebSettings settings = wvPrivacyPolicy.getSettings();
		settings.setJavaScriptEnabled(true);
		wvPrivacyPolicy.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
	}

	private void setClientsToWebView() {
		// The activity itself is the ProgressListener, so every progress update reaches
		// onProgressChanged below.
		FindLostChromeClient chromeClient = new FindLostChromeClient(this);
		wvPrivacyPolicy.setWebChromeClient(chromeClient);
	}

	private void loadUrl() {
		wvPrivacyPolicy.loadUrl("https://www.iubenda.com/privacy-policy/879825");
	}

	// progress listener
	@Override
	public void onProgressChanged(int _progress) {
		// Example: progress 70 does nothing; progress 100 sets the flag and shows the WebView. A
		// repeated 100 just reapplies the same visibility.
		if (pbProgressIndicator != null && _progress == MAX_PROGRESS) {
			mIsDownloaded = true;
			setUpVisibility();
		}
	}

	@Override
	public void onClick(View v) {
		// Only the two action bar text views are handled; clicks from any other view are ignored.
		switch (v.getId()) {
			case R.id.tvCancel_CAPP:
				setResultBack(RESULT_CANCELED);
				break;
			case R.id.tvAccept_CAPP:
				setResultBack(RESULT_OK);
				break;
		}
	}

	private void setResultBack(int _resultCode) {
		// The result must be set before finish so it is delivered to the caller.
		setResult(_resultCode, mResultIntent);
		finish();
	}
}
