/*
 * Sets up the process-wide state once, in a fixed order: the preferences, then Parse, then the
 * first-start push subscription, then the image loader. The static fields carry that state to the
 * rest of the app. getInstance and getProfileImageOptions return null until onCreate has run.
 */
package com.pritaro.application;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.parse.Parse;
import com.pritaro.BuildConfig;
import com.pritaro.R;
import com.pritaro.global.SharedPreferences;
import com.pritaro.utils.PushNotificationHelper;

/**
 * The process start: preferences, Parse with its local datastore, and the image loader.
 */
public class Application extends android.app.Application {

	public static boolean sIsAppRunning;
	public static boolean isOpenMenu;
	public static boolean isLocationEnabled;

	private static Application sInstance;
	private static DisplayImageOptions sProfileImageOptions;

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;
		// Preferences are set up first because the isFirstStart check below reads them.
		SharedPreferences.initPreferences(this);

		// Parse is configured before the first-start channel subscription below is attempted.
		Parse.initialize(new Parse.Configuration.Builder(this)
				.applicationId(BuildConfig.PARSE_APPLICATION_ID)
				.clientKey(BuildConfig.PARSE_CLIENT_KEY)
				.server(getString(R.string.parse_server_url))
				.enableLocalDataStore()
				.build());
		// The installation starts with every channel, which the settings and the map read as the shown kinds.
		if (SharedPreferences.isFirstStart()) {
			PushNotificationHelper.subscribeToAllChannel();
		}

		// The loader must be initialized before any image is displayed. The shared profile options
		// keep loaded images both in memory and on disk.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		sProfileImageOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
	}

	public static Application getInstance() {
		return sInstance;
	}

	public static DisplayImageOptions getProfileImageOptions() {
		return sProfileImageOptions;
	}
}
