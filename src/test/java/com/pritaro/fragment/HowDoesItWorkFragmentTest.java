package com.pritaro.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.webkit.WebView;

import com.parse.Parse;
import com.pritaro.BackendTest;
import com.pritaro.BuildConfig;
import com.pritaro.R;
import com.pritaro.activity.MainActivity;
import com.pritaro.enums.PageHolder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.util.Scanner;
import java.util.concurrent.Callable;

public class HowDoesItWorkFragmentTest extends BackendTest {

	/**
	 * The WebView address prefix for files in the app's assets folder.
	 */
	private static final String ASSETS = "file:///android_asset/";

	/** Contact us loads the help page that the app's settings name, shipped with the app; once it has loaded the dialog goes. */
	@Test
	public void contactUsLoadsTheSettingsPageAndTheDialogGoes() throws Exception {
		signUpUser(uniqueEmail(), "secret-1");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		menuItem(main, PageHolder.CONTACT_US).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading instanceof ProgressDialog && loading.isShowing());

		WebView web = (WebView) main.findViewById(R.id.webView);
		final ShadowWebView page = shadowOf(web);
		awaitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return page.getLastLoadedUrl() != null;
			}
		});
		String url = page.getLastLoadedUrl();
		assertTrue(url, url.startsWith(ASSETS));
		// The rest of the address after the prefix is the asset path. The \A delimiter reads the
		// whole file as one token.
		Scanner help = new Scanner(main.getAssets().open(url.substring(ASSETS.length())), "UTF-8");
		assertTrue(help.useDelimiter("\\A").next().contains("How it works"));
		// The web engine reports the page loaded.
		page.getWebChromeClient().onProgressChanged(web, 100);
		assertFalse(loading.isShowing());
		controller.pause().stop().destroy();
	}

	/** Offline, Contact us can't read the settings: the dialog goes rather than block the screen. */
	@Test
	public void contactUsOfflineDropsTheDialog() throws Exception {
		signUpUser(uniqueEmail(), "secret-1");
		// An address where nothing answers, as on a device without a connection; the SDK tries again soon.
		parseAt("http://127.0.0.1:9/parse/");
		// Reflection cuts the SDK's retry delay to 10 ms, so the failing request's retries end
		// within the wait.
		Method retryDelay = Class.forName("com.parse.ParseRequest").getDeclaredMethod("setDefaultInitialRetryDelay", long.class);
		retryDelay.setAccessible(true);
		retryDelay.invoke(null, 10L);
		try {
			MainActivity main = open(MainActivity.class, null).get();
			menuItem(main, PageHolder.CONTACT_US).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			final Dialog loading = ShadowDialog.getLatestDialog();
			assertTrue(loading instanceof ProgressDialog);
			awaitUntil(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return !loading.isShowing();
				}
			});
		} finally {
			// Runs even if the wait fails. It puts a 1000 ms delay and the real server back for
			// the tests that follow.
			retryDelay.invoke(null, 1000L);
			parseAt(RuntimeEnvironment.getApplication().getString(R.string.parse_server_url));
		}
	}

	/** Starts Parse again as the Application does, at the server's address. */
	private static void parseAt(String server) throws Exception {
		// The private destroy clears the running instance so that initialize takes the new server.
		Method destroy = Parse.class.getDeclaredMethod("destroy");
		destroy.setAccessible(true);
		destroy.invoke(null);
		Parse.initialize(new Parse.Configuration.Builder(RuntimeEnvironment.getApplication())
				.applicationId(BuildConfig.PARSE_APPLICATION_ID).clientKey(BuildConfig.PARSE_CLIENT_KEY)
				.server(server).enableLocalDataStore().build());
	}
}
