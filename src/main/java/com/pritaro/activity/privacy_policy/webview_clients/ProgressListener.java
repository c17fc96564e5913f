/*
 * Receives WebView load progress as a value from 0 to 100.
 */
package com.pritaro.activity.privacy_policy.webview_clients;

public interface ProgressListener {

	public void onProgressChanged(int _progress);

}
