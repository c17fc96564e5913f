/*
 * Forwards WebView page-load progress (0 to 100) to the given ProgressListener after the default
 * WebChromeClient handling runs.
 */
package com.pritaro.activity.privacy_policy.webview_clients;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class FindLostChromeClient extends WebChromeClient {

	private ProgressListener mProgressListener;

	public FindLostChromeClient(ProgressListener _progressListner) {
		mProgressListener = _progressListner;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
		mProgressListener.onProgressChanged(newProgress);
	}

}
