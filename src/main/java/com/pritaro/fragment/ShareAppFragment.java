/*
 * Lets the user share the app's link and text through Facebook, Twitter or email, chosen by
 * onClick from three text views. The Facebook path uses the native share dialog when the Facebook
 * app can present it, and otherwise falls back to a web feed dialog. Links, names and pictures
 * come from the current AppFlavor. uiHelper is created in onCreate and is used only on the native
 * Facebook path. Email goes through a chooser of apps that handle a mailto URI carrying the share
 * text as its body.
 */
package com.pritaro.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;
import com.pritaro.R;
import com.pritaro.activity.BaseActivity;
import com.pritaro.enums.AppFlavor;
import com.pritaro.global.SharedPreferences;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.net.MalformedURLException;
import java.net.URL;

public class ShareAppFragment extends Fragment implements View.OnClickListener {

    /**
     * Request code passed to startActivityForResult for the email chooser; this fragment does
     * not read the result.
     */
    private static final int SHARED_THIS_APP_REQUEST = 4;

    /**
     * Set in onAttach. The host must be a BaseActivity, or the cast throws ClassCastException.
     */
    private BaseActivity mActivity;

    private TextView tvFacebook, tvTwitter, tvEmail;

    /**
     * Built in onCreate with a null status callback. It tracks the pending native share call.
     */
    private UiLifecycleHelper uiHelper;

    private FacebookDialog facebookDialog;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (BaseActivity) activity;
        initSocial();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onAttach runs before onCreate, so mActivity is already set here.
        uiHelper = new UiLifecycleHelper(mActivity, null);
    }

    @Override
    public View onCreateView
            (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_share_app, container, false);
        findViews(rootView);
        setListeners();
        setActionBar();
        return rootView;
    }

    private void findViews(View _rootView) {
        tvFacebook = (TextView) _rootView.findViewById(R.id.tvShareFace_FSA);
        tvTwitter = (TextView) _rootView.findViewById(R.id.tvShareTwit_FSA);
        tvEmail = (TextView) _rootView.findViewById(R.id.tvShareEmail_FSA);
    }

    private void initSocial() {
    }

    private void setListeners() {
        tvTwitter.setOnClickListener(this);
        tvFacebook.setOnClickListener(this);
        tvEmail.setOnClickListener(this);
    }

    /**
     * The action button is shown and then hidden, so it ends hidden. The back button is disabled
     * and the title is set.
     */
    private void setActionBar() {
        mActivity.setActionButtonVisible(true);
        mActivity.setActionBarBackButtonEnable(false);
        mActivity.setActionBarTitle(getString(R.string.share_app));
        mActivity.setActionButtonVisible(false);
    }

    private void shareOnEmail() {
        SharedPreferences.setSharedThisApp();
        String uriText =
                "mailto:" + Uri.encode("") +
                        "?subject=" + Uri.encode("") +
                        "&body=" + Uri.encode(getString(R.string.email_share_this_app_text));

        Uri uri = Uri.parse(uriText);

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SENDTO);
        sendIntent.setData(uri);
        try {
            startActivityForResult(Intent.createChooser(sendIntent, getResources().getText(R.string.share)), SHARED_THIS_APP_REQUEST);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(mActivity, "There are no email clients installed.",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * ACTION_SENDTO with a mailto URI narrows the chooser to apps that handle mailto links. Only
     * the body carries text, URI-encoded from a string resource.
     */
    private void shareViaEmail() {
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SENDTO);

        String uriText =
                "mailto:" + Uri.encode("") +
                        "?subject=" + Uri.encode("") +
                        "&body=" + Uri.encode(getString(R.string.email_share_this_app_text));

        Uri uri = Uri.parse(uriText);
        share.setData(uri);

        try {
            // If no activity can take the chooser, the ActivityNotFoundException becomes a short
            // toast instead of a crash.
            startActivityForResult(Intent.createChooser(share, getResources().getText(R.string.share)), SHARED_THIS_APP_REQUEST);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(mActivity, "There are no email clients installed.",
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks from any other view id fall through and do nothing.
        switch (view.getId()) {
            case R.id.tvShareFace_FSA:
                shareViaFacebook();
                break;
            case R.id.tvShareTwit_FSA:
                shareViaTwitter();
                break;
            case R.id.tvShareEmail_FSA:
                shareViaEmail();
                break;
        }
    }

    private void shareViaFacebook() {
        // True only when the installed Facebook app supports the share dialog; otherwise the web
        // feed dialog is used.
        if (FacebookDialog.canPresentShareDialog(mActivity.getApplicationContext(),
                FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
            // The name is upper-cased here, unlike in the feed dialog, and the description uses
            // the Facebook share text.
            FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(mActivity)

                    .setLink(AppFlavor.getCurrentAppType().getUrl())
                    .setName(AppFlavor.getCurrentAppType().getName().toUpperCase())
                    .setDescription(mActivity.getString(R.string.facebook_share_text))
                    .setPicture(AppFlavor.getCurrentAppType().getImageUrl())

                    .build();
            // present() opens the native dialog and returns its pending call, which uiHelper keeps
            // so the result can be matched later.
            uiHelper.trackPendingDialogCall(shareDialog.present());

        } else {
            publishFeedDialog();
        }
    }

    /**
     * Web fallback with the same link and picture. The name is kept as it is, and the description
     * comes from the email share text.
     */
    private void publishFeedDialog() {
        final WebDialog webDialog = new WebDialog.FeedDialogBuilder(mActivity)

                        .setLink(AppFlavor.getCurrentAppType().getUrl())
                        .setName(AppFlavor.getCurrentAppType().getName())
                        .setDescription(mActivity.getString(R.string.email_share_this_app_text))
                        .setPicture(AppFlavor.getCurrentAppType().getImageUrl())

                        .build();

        webDialog.setOnCompleteListener(new WebDialog.OnCompleteListener() {
            @Override
            public void onComplete(Bundle values, FacebookException error) {
                // Success dismisses the dialog; any FacebookException only shows a toast and
                // leaves the dialog to the SDK.
                if (error == null) {
                    webDialog.dismiss();
                } else {
                    Toast.makeText(mActivity, R.string.default_error, Toast.LENGTH_SHORT).show();
                }
            }
        });
        webDialog.show();
    }

    private void shareViaTwitter() {
        try {
            // An invalid flavor URL throws MalformedURLException. The exception is only printed,
            // and no tweet composer opens.
            URL url = new URL(AppFlavor.getCurrentAppType().getUrl());
            TweetComposer.Builder builder = new TweetComposer.Builder(mActivity)
                    .text(mActivity.getString(R.string.email_share_this_app_text))
                    .url(url);
            // Opens the Twitter composer with the share text and the link filled in.
            builder.show();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

    }

}
