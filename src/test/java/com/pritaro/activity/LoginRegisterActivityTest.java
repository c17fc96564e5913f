/*
 * Drives the login and register screens against the backend, checking that only the right password
 * signs a user in and that registering an e-mail that already has an account is refused. Each test
 * creates an account with a fresh e-mail, signs out, fills the screen's fields through type and
 * clicks its action view. Results are read from the dialog message, Parse's current user and the
 * next started activity.
 */
package com.pritaro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.parse.ParseUser;
import com.pritaro.BackendTest;
import com.pritaro.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;


public class LoginRegisterActivityTest extends BackendTest {

	/** A registered user signs in: a wrong password shows the error, the right one opens the main screen. */
	@Test
	public void signsInWithTheRightPasswordOnly() throws Exception {
		// A fresh e-mail on each run keeps accounts left by earlier runs from clashing with this
		// one.
		String email = uniqueEmail();
		signUpUser(email, PASSWORD);

		// Signing out first makes the current user null going in, so the null check after the
		// wrong password shows that the failed attempt signed nobody in.
		ParseUser.logOut();
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		type(login, R.id.etEmail_AL, email);
		type(login, R.id.etPassword_AL, "wrong");
		login.findViewById(R.id.tvSignIn_AL).performClick();
		assertEquals(login.getString(R.string.message_login_failed), dialogMessage());
		assertNull(ParseUser.getCurrentUser());
		// With no activity started, the wrong password did not open the main screen.
		assertNull(shadowOf(login).getNextStartedActivity());

		// The same screen is reused: only the password is replaced, and the e-mail typed before
		// stays.
		type(login, R.id.etPassword_AL, PASSWORD);
		login.findViewById(R.id.tvSignIn_AL).performClick();
		assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
		assertNotNull(ParseUser.getCurrentUser());
		assertEquals(email, ParseUser.getCurrentUser().getEmail());
	}

	/** Registering with an e-mail that already has an account is refused. */
	@Test
	public void refusesTakenEmail() throws Exception {
		String email = uniqueEmail();
		signUpUser(email, PASSWORD);
		ParseUser.logOut();

		RegisterActivity register = Robolectric.setupActivity(RegisterActivity.class);
		type(register, R.id.etFirstName_AR, "Bob");
		type(register, R.id.etLastName_AR, "Jones");
		type(register, R.id.etEmail_AR, email);
		type(register, R.id.etPassword_AR, PASSWORD);
		register.findViewById(R.id.tvRegister_AR).performClick();
		// The register click first starts a screen for a result; its request is taken and cleared
		// so the later null check sees only what follows the answer.
		ShadowActivity.IntentForResult policy = shadowOf(register).getNextStartedActivityForResult();
		shadowOf(register).clearNextStartedActivities();
		// That screen's answer is given as OK, carrying back the extras of the intent that started
		// it.
		shadowOf(register).receiveResult(policy.intent, Activity.RESULT_OK, new Intent().putExtras(policy.intent));

		assertEquals(register.getString(R.string.error_email_taken), dialogMessage());
		assertNull(shadowOf(register).getNextStartedActivity());
		assertNull(ParseUser.getCurrentUser());
	}

	/**
	 * Sets the text of the field with that id; a view that is not an EditText fails here with a
	 * ClassCastException.
	 */
	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}
}
