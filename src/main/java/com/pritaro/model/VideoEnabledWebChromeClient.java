package com.pritaro.model;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

/**
 * Chrome client that plays a page's video fullscreen: the video's view goes into videoLayout, which
 * is shown in place of nonVideoLayout until the video leaves fullscreen.
 */
public class VideoEnabledWebChromeClient extends WebChromeClient {

	/**
	 * Told when a video enters or leaves fullscreen.
	 */
	public interface ToggledFullscreenCallback {
		void toggledFullscreen(boolean fullscreen);
	}

	private final View mNonVideoLayout;
	private final ViewGroup mVideoLayout;
	private final View mLoadingView;

	private View mVideoView;
	private CustomViewCallback mVideoViewCallback;
	private ToggledFullscreenCallback mToggledFullscreenCallback;

	/**
	 * @param nonVideoLayout the page's normal content, hidden while a video is fullscreen
	 * @param videoLayout    the empty container that holds the fullscreen video
	 * @param loadingView    shown while a video loads, or null
	 * @param webView        the web view this client serves
	 */
	public VideoEnabledWebChromeClient(View nonVideoLayout, ViewGroup videoLayout, View loadingView, VideoEnabledWebView webView) {
		mNonVideoLayout = nonVideoLayout;
		mVideoLayout = videoLayout;
		mLoadingView = loadingView;
	}

	public void setOnToggledFullscreen(ToggledFullscreenCallback callback) {
		mToggledFullscreenCallback = callback;
	}

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		if (mVideoView != null) {
			// Only one video at a time.
			callback.onCustomViewHidden();
			return;
		}
		mVideoView = view;
		mVideoViewCallback = callback;
		mNonVideoLayout.setVisibility(View.INVISIBLE);
		mVideoLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mVideoLayout.setVisibility(View.VISIBLE);
		if (mToggledFullscreenCallback != null) {
			mToggledFullscreenCallback.toggledFullscreen(true);
		}
	}

	@Override
	public void onHideCustomView() {
		if (mVideoView == null) {
			return;
		}
		mVideoLayout.setVisibility(View.INVISIBLE);
		mVideoLayout.removeView(mVideoView);
		mNonVideoLayout.setVisibility(View.VISIBLE);
		if (mVideoViewCallback != null) {
			mVideoViewCallback.onCustomViewHidden();
		}
		mVideoView = null;
		mVideoViewCallback = null;
		if (mToggledFullscreenCallback != null) {
			mToggledFullscreenCallback.toggledFullscreen(false);
		}
	}

	@Override
	public View getVideoLoadingProgressView() {
		if (mLoadingView != null) {
			mLoadingView.setVisibility(View.VISIBLE);
			return mLoadingView;
		}
		return super.getVideoLoadingProgressView();
	}
}
