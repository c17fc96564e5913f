/*
 * Loader that translates one text into the device language in the background and falls back to the
 * original text when translation throws. onStartLoading re-delivers a cached translation or starts
 * loadInBackground. Problems are reported to the user through toasts posted to the main thread.
 */
package com.pritaro.loaderds;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.pritaro.TranslateApi;
import com.memetix.mst.language.Language;
import com.memetix.mst.translate.Translate;

import java.util.Locale;

import retrofit.RestAdapter;

public class TranslateLoader extends AsyncTaskLoader<String> {

	private String mRawData;
	private RestAdapter mAdapter;
	private final String API = "https://www.googleapis.com/language/translate";
	private TranslateApi mApi;
	private String mData;


	public TranslateLoader(Context _context, String _raw) {
		super(_context);
		mRawData = _raw;
	}

	@Override
	protected void onStartLoading() {

		// mData holds the last translation or fallback, so a restarted loader delivers it without
		// another request.
		if (mData != null) {
			deliverResult(mData);
		} else {
			forceLoad();
			initApi();
		}
	}

	private void initApi() {
		mAdapter = new RestAdapter.Builder().setLogLevel(RestAdapter.LogLevel.FULL)
				.setEndpoint(API).build();
		mApi = mAdapter.create(TranslateApi.class);

	}

	@Override
	public String loadInBackground() {

		try {
			// Takes the first two characters of the locale string, so "de_DE" gives "de". A
			// shorter string throws and is handled by the catch below.
			Language lang = Language.fromString(Locale.getDefault().toString()
					.substring(0, 2));
			
			if (lang == null)
				showToast("Sorry, your language is not supported");
			mData = Translate.execute(mRawData, lang);

		} catch (Exception e) {
			showToast("Sorry, translation failed, try again");
			mData = mRawData;
		}

		return mData;

	}

	/**
	 * loadInBackground runs on a worker thread without a Looper, so the toast is shown from the
	 * main thread.
	 */
	private void showToast(final String _text) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getContext(), _text, Toast.LENGTH_LONG).show();
			}
		});
	}

}
