/*
 * Checks the share page opened from the main menu. A user is signed up, the launch screen hands
 * its next started intent to the main screen, and the test opens the share page. It taps the
 * e-mail entry and then the tweet entry. Each tap's started intent is checked against the app's
 * share text from resources.
 */
package com.pritaro.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.pritaro.BackendTest;
import com.pritaro.R;
import com.pritaro.activity.LaunchActivity;
import com.pritaro.activity.MainActivity;
import com.pritaro.enums.AppFlavor;
import com.pritaro.enums.PageHolder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ShareAppFragmentTest extends BackendTest {

	/** Sharing the app from the menu: the e-mail goes through a chooser with the app's text, the tweet page gets the text and link. */
	@Test
	public void sharesByEmailAndTweet() throws Exception {
		signUpUser(uniqueEmail(), "secret-1");
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, nextStarted(launch)).setup();
		MainActivity main = controller.get();
		menuItem(main, PageHolder.SHARE_UP).performClick();
		// Runs the work the menu click posted to the main looper, so the share page's views exist
		// before they are looked up.
		shadowOf(Looper.getMainLooper()).idle();
		String text = main.getString(R.string.email_share_this_app_text);

		main.findViewById(R.id.tvShareEmail_FSA).performClick();
		Intent chooser = nextStarted(main);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, email.getAction());
		// The subject is empty and the body is the share text passed through Uri.encode, so a text
		// with spaces is matched in its encoded form.
		assertEquals("mailto:?subject=&body=" + Uri.encode(text), email.getDataString());

		main.findViewById(R.id.tvShareTwit_FSA).performClick();
		Uri tweet = nextStarted(main).getData();
		// The query is stripped before comparing, so the base address is checked apart from the
		// parameters, which are read one by one below.
		assertEquals("https://twitter.com/intent/tweet", tweet.buildUpon().clearQuery().build().toString());
		assertEquals(text, tweet.getQueryParameter("text"));
		assertEquals(AppFlavor.getCurrentAppType().getUrl(), tweet.getQueryParameter("url"));
		// The activity is taken through its remaining lifecycle so it does not stay alive after
		// this test.
		controller.pause().stop().destroy();
	}
}
