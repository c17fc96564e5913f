package com.pritaro.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.webkit.WebView;

import com.pritaro.BackendTest;
import com.pritaro.R;
import com.pritaro.activity.MainActivity;
import com.pritaro.enums.PageHolder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.Scanner;
import java.util.concurrent.Callable;

public class HowDoesItWorkFragmentTest extends BackendTest {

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
		Scanner help = new Scanner(main.getAssets().open(url.substring(ASSETS.length())), "UTF-8");
		assertTrue(help.useDelimiter("\\A").next().contains("How it works"));
		// The web engine reports the page loaded.
		page.getWebChromeClient().onProgressChanged(web, 100);
		assertFalse(loading.isShowing());
		controller.pause().stop().destroy();
	}
}
