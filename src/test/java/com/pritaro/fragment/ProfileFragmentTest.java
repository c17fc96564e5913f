/*
 * Exercises the profile screen in its two hosts: MainActivity's profile page for the signed-in
 * user, and ProfileActivity for another user, both backed by rows in the backend's FLUserInfo
 * class. The profile helper signs up a new user, who stays current, and saves a name row for them.
 * Tests that need a second viewer log out and call it again, so the last call decides who is
 * signed in. Positive outcomes are polled with awaitUntil. Checks that nothing was saved first
 * idle the main looper for a fixed three seconds, since waiting on a condition cannot show an
 * absence.
 */
package com.pritaro.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.pritaro.BackendTest;
import com.pritaro.R;
import com.pritaro.activity.LaunchActivity;
import com.pritaro.activity.MainActivity;
import com.pritaro.activity.MessageActivityV2;
import com.pritaro.activity.ProfileActivity;
import com.pritaro.activity.TreasureHistoryActivity;
import com.pritaro.enums.PageHolder;
import com.pritaro.enums.Status;
import com.pritaro.fragment.message.SendPrivateMessageFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.concurrent.Callable;

import me.leolin.shortcutbadger.ShortcutBadger;

public class ProfileFragmentTest extends BackendTest {

	/** The own profile, opened from the menu: the name, phone and hide-profile switch reach the user's row. */
	@Test
	public void ownProfileSavesNamePhoneAndHiding() throws Exception {
		// Ann is the signed-up, current user, so MainActivity opens on her own profile.
		ParseObject info = profile("Ann", "Lee");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		menuItem(main, PageHolder.PROFILE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		awaitText((EditText) main.findViewById(R.id.firstNameEditText), "Ann");
		// The switch saves at once; the fields are saved on leaving the profile.
		main.findViewById(R.id.switch_hide_profile).performClick();
		((EditText) main.findViewById(R.id.firstNameEditText)).setText("Anna");
		((EditText) main.findViewById(R.id.lastNameEditText)).setText("Smith");
		((EditText) main.findViewById(R.id.mobileEditText)).setText("+36301234567");
		menuItem(main, PageHolder.MY_TREASURES).performClick();

		// All four values are matched on the one row, so a count of 1 means every edit, the switch
		// included, reached the server.
		final ParseQuery<ParseObject> saved = ParseQuery.getQuery("FLUserInfo").whereEqualTo("objectId", info.getObjectId())
				.whereEqualTo("firstName", "Anna").whereEqualTo("lastName", "Smith")
				.whereEqualTo("phone", "+36301234567").whereEqualTo("hideProfile", true);
		awaitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return saved.count() == 1;
			}
		});
		controller.pause().stop().destroy();
	}

	/** Sign out from the own profile: asked first, then signed out, the badge cleared, back on the launch screen. */
	@Test
	public void signOutFromTheProfileReturnsToTheLaunchScreen() throws Exception {
		// One unread message is addressed to Ann, so the badge has a known count of 1 to be
		// cleared.
		ParseObject unread = new ParseObject("FLMessage");
		unread.put("toUser", profile("Ann", "Lee").getParseUser("user"));
		unread.put("isUnread", true);
		unread.save();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		menuItem(main, PageHolder.PROFILE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.onBackPressed();
		final ShortcutBadger badge = ShortcutBadger.with(main);
		awaitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Waiting for 1 shows the badge was set before sign-out, so the later 0 proves the
				// sign-out cleared it.
				return badge.getCount() == 1;
			}
		});

		// On the own profile the action bar text triggers sign-out; on another user's profile the
		// same view sends a message.
		main.findViewById(R.id.action_bar_action_textView).performClick();
		assertEquals(main.getString(R.string.log_out_confirm), dialogMessage());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok_dialog).performClick();
		Intent next = nextStarted(main);
		assertEquals(LaunchActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(main.isFinishing());
		assertNull(ParseUser.getCurrentUser());
		assertEquals(0, badge.getCount());
		// The returned intent is replayed into a real LaunchActivity, which, with no current user,
		// shows sign-in and starts nothing further.
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class, next).setup().get();
		assertTrue(launch.findViewById(R.id.signinButton).isShown());
		assertNull(shadowOf(launch).getNextStartedActivity());
		controller.pause().stop().destroy();
	}

	/**
	 * The previous owner's profile, opened from a treasure's ownership history: read-only, "Send message" opens a
	 * message to them, and leaving it leaves their row as it was.
	 */
	@Test
	public void anotherUsersProfileIsReadOnlyAndLeftUnchanged() throws Exception {
		ParseObject ann = profile("Ann", "Lee");
		// Ann's row is saved hidden and its update time kept, so any later write to the row would
		// change that time.
		ann.put("hideProfile", true);
		ann.save();
		Date annUpdated = ann.getUpdatedAt();
		ParseUser seller = ann.getParseUser("user");
		// Logging out lets the next profile call make Bob the current user and owner of the
		// treasure.
		ParseUser.logOut();
		profile("Bob", "Kim");
		// uniqueEmail only supplies a unique suffix for the treasure's name here.
		ParseObject treasure = newTreasure(ParseUser.getCurrentUser(), "Bike " + uniqueEmail(), Status.FOUND);
		treasure.save();
		// A sale from Ann to Bob puts Ann into the treasure's ownership history.
		sale(treasure, seller, ParseUser.getCurrentUser(), new Date());

		TreasureHistoryActivity history = Robolectric.buildActivity(TreasureHistoryActivity.class,
				TreasureHistoryActivity.newIntent(RuntimeEnvironment.getApplication(), treasure.getObjectId())).setup().get();
		final ListView owners = (ListView) history.findViewById(R.id.list_treasure_history);
		awaitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return owners.getVisibility() == View.VISIBLE;
			}
		});
		// Clicking the first history row is expected to open Ann's profile, as the name check
		// below confirms.
		shadowOf(owners).performItemClick(0);
		ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class,
				nextStarted(history)).setup();
		ProfileActivity profile = controller.get();
		EditText firstName = (EditText) profile.findViewById(R.id.firstNameEditText);
		awaitText(firstName, "Ann");
		assertFalse(firstName.isEnabled());
		assertFalse(profile.findViewById(R.id.lastNameEditText).isEnabled());
		assertFalse(profile.findViewById(R.id.mobileEditText).isEnabled());
		assertFalse(profile.findViewById(R.id.switch_hide_profile).isShown());

		TextView sendMessage = (TextView) profile.findViewById(R.id.action_bar_action_textView);
		assertEquals(profile.getString(R.string.send_message), sendMessage.getText().toString());
		sendMessage.performClick();
		Intent message = nextStarted(profile);
		assertEquals(MessageActivityV2.class.getName(), message.getComponent().getClassName());
		assertEquals(SendPrivateMessageFragment.class.getSimpleName(), message.getStringExtra("extra_fragment"));
		// extra_id carries the other user's user objectId, not the id of the FLUserInfo row.
		assertEquals(seller.getObjectId(), message.getStringExtra("extra_id"));

		controller.pause().stop().destroy();
		// A save on leaving would go out at once: give it the time to reach the server.
		long end = System.currentTimeMillis() + 3000;
		// Idling every 50 ms lets main-thread callbacks run throughout the window; the update
		// times compared afterwards then show that no save reached Ann's row.
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertEquals(annUpdated, ParseQuery.getQuery("FLUserInfo").get(ann.getObjectId()).getUpdatedAt());
	}

	/** A picked file that is no image is refused, and leaving the profile saves the edits without it. */
	@Test
	public void refusedImageIsNotSaved() throws Exception {
		final ParseObject info = profile("Ann", "Lee");
		// The .jpg name is kept while the content is plain text, so only decoding, not the
		// extension, can reject the file.
		File notAnImage = File.createTempFile("photo", ".jpg");
		Files.write(notAnImage.toPath(), "not an image".getBytes("UTF-8"));
		// As a device's decoder does, Robolectric's gives no bitmap for such data.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		MainActivity main = open(MainActivity.class, null).get();
		menuItem(main, PageHolder.PROFILE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		awaitText((EditText) main.findViewById(R.id.firstNameEditText), "Ann");
		main.findViewById(R.id.photoImageView).performClick();
		// Item 1 of the photo dialog starts an activity, and that activity's intent is then
		// answered with the file's URI as if it had been picked.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(main).receiveResult(nextStarted(main), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notAnImage)));
		// The validation dialog shows the refusal; OK dismisses it and the profile stays open for
		// editing.
		assertEquals(main.getString(R.string.validation_message_image), dialogMessage());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok_dialog).performClick();
		((EditText) main.findViewById(R.id.firstNameEditText)).setText("Anna");
		menuItem(main, PageHolder.MY_TREASURES).performClick();

		// An upload on leaving would go out at once: give it the time to reach the server.
		long end = System.currentTimeMillis() + 3000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// Waiting for the first name to change proves the leave-time save did happen, so the null
		// image below means it was saved without the file.
		awaitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return "Anna".equals(info.fetch().getString("firstName"));
			}
		});
		assertNull(info.get("image"));
	}

	/** Another user's profile opened offline says it failed instead of staying behind its dialog; Send message waits for it. */
	@Test
	public void anotherUsersProfileOfflineFailsAndSendsNothing() throws Exception {
		String other = profile("Ann", "Lee").getParseUser("user").getObjectId();
		ParseUser.logOut();
		profile("Bob", "Kim");
		// A null active network makes the device report no connection while the profile loads.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(
				Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

		ProfileActivity profile = open(ProfileActivity.class, ProfileActivity.newIntent(
				RuntimeEnvironment.getApplication(), other)).get();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(profile.findViewById(R.id.llContainer_FP).isShown());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Failed load user info", ShadowToast.getTextOfLatestToast());
		profile.findViewById(R.id.action_bar_action_textView).performClick();
		// With the user never loaded, the send-message action starts no activity.
		assertNull(shadowOf(profile).getNextStartedActivity());
	}

	/** A user signed up and left signed in, with the profile row registration gives them. */
	/** Another user's profile screen keeps one profile when rotated, and shows the next user asked for when reused. */
	@Test
	public void profileScreenShowsOneProfileOfTheUserAskedFor() throws Exception {
		String ann = profile("Ann", "Lee").getParseUser("user").getObjectId();
		String bob = profile("Bob", "Kim").getParseUser("user").getObjectId();
		// Bob is current after the second call, so this screen shows another user's profile.
		ActivityController<ProfileActivity> controller = open(ProfileActivity.class,
				ProfileActivity.newIntent(RuntimeEnvironment.getApplication(), ann));
		awaitText((EditText) controller.get().findViewById(R.id.firstNameEditText), "Ann");
		controller.recreate();
		// A single child in the wrapper shows recreation restored the fragment instead of adding a
		// second one over it.
		assertEquals(1, ((ViewGroup) controller.get().findViewById(R.id.wrapper_fragment_profile)).getChildCount());
		// Delivers a new intent to the same activity instance, which must reload for Bob without
		// being rebuilt.
		controller.newIntent(ProfileActivity.newIntent(RuntimeEnvironment.getApplication(), bob));
		shadowOf(Looper.getMainLooper()).idle();
		awaitText((EditText) controller.get().findViewById(R.id.firstNameEditText), "Bob");
	}

	private static ParseObject profile(String firstName, String lastName) throws Exception {
		ParseObject info = new ParseObject("FLUserInfo");
		info.put("user", signUpUser(uniqueEmail(), "secret-1"));
		info.put("firstName", firstName);
		info.put("lastName", lastName);
		info.save();
		return info;
	}

	/**
	 * Matches the whole text exactly, so a field that is still empty or holds the previous user's
	 * name keeps the wait going.
	 */
	private static void awaitText(final TextView view, final String text) throws Exception {
		awaitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(view.getText().toString());
			}
		});
	}
}
