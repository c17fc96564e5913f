/*
 * Drives the login screen's Facebook and Google+ buttons and checks where each sign-in leads. Each
 * test installs, or leaves out, a social account, clicks a button on a LoginActivity built by
 * Robolectric, then reads the started intent, the current ParseUser and the user's FLUserInfo row
 * from the server. A Facebook user without an e-mail passes through EmialActivity before
 * MainActivity. A Google+ user goes straight to MainActivity. The @After method resets the static
 * state the tests change, so one test's account does not reach the next.
 */
package com.pritaro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.parse.ParseFacebookUtils;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.pritaro.BackendTest;
import com.pritaro.R;
import com.pritaro.utils.Preferences;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.UUID;

public class SocialSignInTest extends BackendTest {

	private final String mPictureUrl = Preferences.FACEBOOK_GET_PROFILE_PICTURE_URL;

	@After
	public void signOutOfFacebook() {
		// Accounts and sessions are static, so they are cleared after every test, including tests
		// that never set them.
		ParseFacebookUtils.setAccount(null);
		Session.setActiveSession(null);
		Plus.setAccount(null, null);
		Preferences.FACEBOOK_GET_PROFILE_PICTURE_URL = mPictureUrl;
	}

	/** With no Facebook account on the device the sign-in reports that it is not available. */
	@Test
	public void facebookWithoutAccountIsNotAvailable() throws Exception {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		login.findViewById(R.id.tvFacebook_AL).performClick();

		assertEquals(login.getString(R.string.message_social_login_failed), dialogMessage());
		assertNull(ParseUser.getCurrentUser());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	/** A new Facebook user without e-mail is signed up with its profile, gives an e-mail and reaches the main screen. */
	@Test
	public void newFacebookUserWithoutEmailGivesOneAndReachesMain() throws Exception {
		// No picture service here: the local server answers 404 for the profile picture.
		Preferences.FACEBOOK_GET_PROFILE_PICTURE_URL = "http://127.0.0.1:1337/parse/no-picture/%s";
		// A random id makes the backend see a Facebook user it has never signed up, so the sign-up
		// path runs on every run.
		ParseFacebookUtils.setAccount(account(UUID.randomUUID().toString(), "Ann", "Lee"));

		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		login.findViewById(R.id.tvFacebook_AL).performClick();
		Intent next = nextStarted(login);
		// With no e-mail from Facebook, the login goes to the e-mail screen rather than the main
		// screen.
		assertEquals(EmialActivity.class.getName(), next.getComponent().getClassName());
		ParseUser user = ParseUser.getCurrentUser();
		assertTrue(ParseFacebookUtils.isLinked(user));
		// account() answers null for every property, so the signed-up user gets no e-mail.
		assertNull(user.getEmail());
		// The profile names are kept in an FLUserInfo row that points at the user through its
		// "user" field.
		ParseObject info = ParseQuery.getQuery("FLUserInfo").whereEqualTo("user", user).getFirst();
		assertEquals("Ann", info.getString("firstName"));

		// The e-mail screen is built from the very intent the login started, so it gets whatever
		// extras the login put in.
		EmialActivity emial = Robolectric.buildActivity(EmialActivity.class, next).setup().get();
		String email = uniqueEmail();
		((EditText) emial.findViewById(R.id.etEmail_DUE)).setText(email);
		emial.findViewById(R.id.tvContinue_DUE).performClick();
		assertEquals(MainActivity.class.getName(), nextStarted(emial).getComponent().getClassName());
		// Reads the user again from the server by its objectId, so the check covers the saved
		// e-mail and not just the local copy.
		assertEquals(email, ParseUser.getQuery().get(user.getObjectId()).getEmail());
	}

	/** Google+ is not available without an account on the device; with one, a new user is signed up into the main screen. */
	@Test
	public void googleNeedsAnAccountAndSignsUpANewUser() throws Exception {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		login.findViewById(R.id.tvGoogle_AL).performClick();
		assertEquals(login.getString(R.string.message_social_login_failed), dialogMessage());
		assertNull(ParseUser.getCurrentUser());
		assertNull(shadowOf(login).getNextStartedActivity());

		String email = uniqueEmail();
		// This fake person has a fixed id, the names "Cy" and "Ode", and no image.
		Plus.setAccount(email, new Person() {
			@Override
			public String getId() {
				return "g1";
			}

			@Override
			public Name getName() {
				return new Name() {
					@Override
					public String getGivenName() {
						return "Cy";
					}

					@Override
					public String getFamilyName() {
						return "Ode";
					}
				};
			}

			@Override
			public Image getImage() {
				return null;
			}
		});
		// The same login screen is clicked again, now with an account on the device.
		login.findViewById(R.id.tvGoogle_AL).performClick();
		assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
		ParseUser user = ParseUser.getCurrentUser();
		// The Google account's e-mail becomes the user's e-mail, which is why this path skips the
		// e-mail screen.
		assertEquals(email, user.getEmail());
		ParseObject info = ParseQuery.getQuery("FLUserInfo").whereEqualTo("user", user).getFirst();
		assertEquals("Cy", info.getString("firstName"));
		assertEquals("Ode", info.getString("lastName"));
	}

	/**
	 * Builds a Facebook user from an id and two names; every other property reads as null.
	 */
	private static GraphUser account(final String id, final String firstName, final String lastName) {
		return new GraphUser() {
			@Override
			public String getId() {
				return id;
			}

			@Override
			public String getFirstName() {
				return firstName;
			}

			@Override
			public String getLastName() {
				return lastName;
			}

			@Override
			public Object getProperty(String propertyName) {
				return null;
			}
		};
	}
}
