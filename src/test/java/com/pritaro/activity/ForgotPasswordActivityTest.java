/*
 * Signs up a fresh user and logs out, then walks from the launch screen through sign-in to the
 * forgot-password screen. A malformed address must raise the invalid-email dialog, and closing it
 * leaves the screen open. The registered address must raise the success dialog. It must also make
 * the local server append a password-reset line for that address to `backend/mails.jsonl`, which
 * the test polls. Confirming the success dialog finishes the screen.
 */
package com.pritaro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.parse.ParseUser;
import com.pritaro.BackendTest;
import com.pritaro.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.Callable;

public class ForgotPasswordActivityTest extends BackendTest {

	/** The server's mail service writes each mail there as a JSON line. */
	private static final File MAILS = new File("backend/mails.jsonl");

	/** From the launch screen's sign-in: a malformed address is refused, a registered one gets its reset mail. */
	@Test
	public void refusesABadAddressAndMailsTheResetLink() throws Exception {
		final String email = uniqueEmail();
		signUpUser(email, "secret-1");
		// Logged out so the launch screen offers sign-in rather than moving straight on.
		ParseUser.logOut();
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		launch.findViewById(R.id.signinButton).performClick();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, nextStarted(launch)).setup().get();
		login.findViewById(R.id.tvForgotPassword_AL).performClick();
		ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class, nextStarted(login))
				.setup().get();
		EditText address = (EditText) forgot.findViewById(R.id.etEmail);

		// Without an "@" the address is refused on the device, before any request is made.
		address.setText("ann.example.com");
		forgot.findViewById(R.id.tv_recoverPassword).performClick();
		assertEquals(forgot.getString(R.string.error_invalid_email), dialogMessage());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok_dialog).performClick();
		// Closing the error dialog must leave the user on the screen to retry.
		assertFalse(forgot.isFinishing());

		// Cleared so that the next dialog lookup can only find the dialog raised by the second
		// click.
		ShadowDialog.reset();
		address.setText(email);
		forgot.findViewById(R.id.tv_recoverPassword).performClick();
		assertEquals(forgot.getString(R.string.recover_success_message), dialogMessage());
		awaitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				// The file may not exist until the first mail is written; that counts as no mail
				// yet.
				for (String mail : MAILS.exists() ? Files.readAllLines(MAILS.toPath()) : new ArrayList<String>()) {
					// Prefix and suffix together pin the mail kind, require a link starting with
					// http, and tie it to this test's unique address, ignoring other tests' mails.
					if (mail.startsWith("{\"kind\":\"passwordReset\",\"link\":\"http") && mail.endsWith("\"email\":\"" + email + "\"}")) {
						return true;
					}
				}
				return false;
			}
		});
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok_dialog).performClick();
		assertTrue(forgot.isFinishing());
	}
}
