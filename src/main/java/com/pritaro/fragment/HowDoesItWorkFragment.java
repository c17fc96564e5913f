/*
 * Shows a help web page whose address comes from the app settings, with a blocking progress dialog
 * while the settings and then the page load. onCreateView finds the views and sets up the action
 * bar, then shows the dialog. It then wires a client that keeps link navigation inside the web
 * view and a chrome client that hides the dialog at full progress and switches the window to
 * fullscreen for video. Last it requests the settings, whose success callback loads the URL. The
 * progressDialog field is shared by the show, hide and destroy helpers, and onDestroyView blanks
 * the page and takes audio focus.
 */
package com.pritaro.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pritaro.R;
import com.pritaro.activity.MainActivity;
import com.pritaro.database.parse.AppSettingWorker;
import com.pritaro.listener.AppSettingCallback;
import com.pritaro.listener.OnViewActiveListener;
import com.pritaro.model.AppSetting;
import com.pritaro.model.VideoEnabledWebChromeClient;
import com.pritaro.model.VideoEnabledWebView;

public class HowDoesItWorkFragment extends Fragment {

    static String TAG = HowDoesItWorkFragment.class.getSimpleName();

    private View mBackButton;
    private VideoEnabledWebView webView;
    private VideoEnabledWebChromeClient webChromeClient;
    private MainActivity mActivity;
    private OnViewActiveListener mOnViewActiveListener;

    /**
     * Created by showProgress on first use; hideProgress dismisses it and clears the field, while
     * destroyProgress dismisses it but keeps the reference.
     */
    private ProgressDialog progressDialog;

    @Override
    public void onAttach(Activity perent) {
        super.onAttach(perent);

        // The host must be a MainActivity, since any other activity makes this cast throw
        // ClassCastException; setActionBar relies on mActivity being set here before onCreateView
        // runs.
        mActivity = (MainActivity) perent;
        mOnViewActiveListener = mActivity;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_how_work, container, false);

        // findUI must run first because every later step in this method dereferences webView or
        // mBackButton.
        findUI(view);
        setActionBar();

        // The dialog is not cancelable, so it stays up until page progress reaches 100, or until
        // the settings load fails and there is no page to load.
        showProgress(R.string.loading);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL in this same view and returning true keeps followed links inside
                // this web view instead of handing them to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.d(TAG, "Page load finished");
            }
        });


        // Initialize the VideoEnabledWebChromeClient and set event handlers
        View nonVideoLayout = view.findViewById(R.id.nonVideoLayout);
        ViewGroup videoLayout = (ViewGroup) view.findViewById(R.id.videoLayout);


        //noinspection all
        webChromeClient = new VideoEnabledWebChromeClient(nonVideoLayout, videoLayout, null, webView)
        {
            // Hide the progress dialog once the page is fully loaded
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Progress runs up to 100, and hideProgress nulls the field after dismissing, so
                // repeated reports of 100 do nothing.
                if (progress >= 100) {
                    hideProgress();
                }
            }
        };


        webChromeClient.setOnToggledFullscreen(new VideoEnabledWebChromeClient.ToggledFullscreenCallback() {
            @Override
            public void toggledFullscreen(boolean fullscreen) {
                if (fullscreen) {
                    android.view.WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
                    // OR adds the fullscreen and keep-screen-on bits without touching other window
                    // flags, and setAttributes below is what applies the change.
                    attrs.flags |= android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags |= android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;

                    getActivity().getWindow().setAttributes(attrs);

                    // SYSTEM_UI_FLAG_LOW_PROFILE needs API 14, so older devices only get the
                    // window flags.
                    if (android.os.Build.VERSION.SDK_INT >= 14) {
                        //noinspection all
                        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                    }
                } else {
                    android.view.WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
                    // AND with the complement clears just these two bits, leaving any other flags
                    // on the window as they were.
                    attrs.flags &= ~android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags &= ~android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getActivity().getWindow().setAttributes(attrs);

                    if (android.os.Build.VERSION.SDK_INT >= 14) {
                        //noinspection all
                        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                    }

                }
            }
        });

        webView.setWebChromeClient(webChromeClient);


        // The URL comes from the loaded settings; on failure nothing is loaded, a log line is
        // written and the dialog goes.
        AppSettingWorker.getAppSetting(new AppSettingCallback() {
            @Override
            public void onSuccess(AppSetting appSetting) {
                // This runs asynchronously after onCreateView has returned, and the dialog then
                // stays up until onProgressChanged reports 100 for this page.
                webView.loadUrl(appSetting.getHelpURL());
            }

            @Override
            public void onFailure(String message) {
                Log.d(TAG, "AppSetting load failed: " + message);
                hideProgress();
            }
        });

        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps back through the web view's own history; when there is none, the tap does
                // nothing.
                if (webView.canGoBack()) {
                    webView.goBack();
                }
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        destroyWebClient();
    }

    public void destroyWebClient() {

        // destroyProgress dismisses without clearing the field, so the dialog object outlives the
        // view teardown.
        destroyProgress();

        if (webView != null) {
            webView.clearHistory();
            // Clearing the history and loading a blank page replaces the current document, so its
            // page content is unloaded.
            webView.loadUrl("about:blank");
        }

        // Take audio focus so any video still playing in the page stops
        AudioManager mAudioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        // Focus is requested as transient gain on the music stream with an empty listener, so
        // later focus changes are ignored and nothing here abandons the focus.
        mAudioManager.requestAudioFocus(new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {

            }
        }, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    }

    private void setActionBar() {
        // Hides the action button and routes the menu button back to the host activity.
        mActivity.setActionButtonVisible(false);
        mActivity.setActionBarMenuButtonListener(mActivity);
        mActivity.setActionBarTitle(getString(R.string.contact_us));
    }

    private void findUI(View _view) {
        mBackButton = _view.findViewById(R.id.button_back);
        webView = (VideoEnabledWebView) _view.findViewById(R.id.webView);
    }

    private ProgressDialog showProgress(int stringRecourse) {
        // Returns null without showing anything when the host is finishing; onCreateView ignores
        // the return value either way.
        if (mActivity.isFinishing()) {
            return null;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
        } else {
            hideProgress();
        }
        progressDialog.setTitle(getString(stringRecourse));
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.show();
        return progressDialog;
    }

    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void destroyProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
