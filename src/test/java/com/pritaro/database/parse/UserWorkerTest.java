/*
 * Checks the Parse-backed user path end to end. A registered user logs out, and the login loader
 * is tried first with a wrong password, which must return false, then with the right one, which
 * must return true. The profile is then read twice: once through UserWorker's callback and once
 * from the device's local store through UserWorkerLocal. Each read waits on its own latch because
 * the callback may arrive after the call returns.
 */
package com.pritaro.database.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.parse.ParseUser;
import com.pritaro.listener.UserInfoCallback;
import com.pritaro.loaderds.UserLoginLoader;
import com.pritaro.model.UserInfo;

import org.junit.Test;

import java.util.concurrent.CountDownLatch;

public class UserWorkerTest extends WorkerTest {

	/** Register, log out, log in as the login screen does, and read the profile back. */
	@Test
	public void registersLogsInAndReadsUserInfo() throws Exception {
		String email = register("Ann").getEmail();
		// Logging out first means the loader's login is the one that makes this user current
		// again.
		ParseUser.logOut();

		assertFalse(new UserLoginLoader(context(), email, "wrong").loadInBackground());
		assertTrue(new UserLoginLoader(context(), email, PASSWORD).loadInBackground());

		// A one-element array lets the anonymous callbacks hand the profile back, since they can
		// only capture effectively final locals.
		final UserInfo[] read = new UserInfo[1];
		final CountDownLatch done = new CountDownLatch(1);
		UserWorker.getUserInfo(new UserInfoCallback() {
			@Override
			public void onSuccess(UserInfo info) {
				read[0] = info;
				done.countDown();
			}

			@Override
			public void onFailure(String errorMessage) {
				// Counting down on failure ends the wait, so a failed read shows up as a failure
				// at read[0] instead of a hang.
				done.countDown();
			}
		});
		await(done);
		assertEquals("Ann", read[0].getFirstName());
		assertEquals(email, read[0].getEmail());
		assertEquals("findlost24", read[0].getParseObject().getString("appType"));

		// The login pinned the profile, so it can be read offline too.
		final CountDownLatch local = new CountDownLatch(1);
		UserWorkerLocal.getUserInfoFromLocalDataStore(new UserInfoCallback() {
			@Override
			public void onSuccess(UserInfo info) {
				read[0] = info;
				local.countDown();
			}

			// Failure does not count down here, so only a successful local read releases
			// await(local).
			@Override
			public void onFailure(String errorMessage) {
			}
		});
		await(local);
		assertEquals("Ann", read[0].getFirstName());
	}
}
