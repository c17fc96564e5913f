package com.pritaro.database.parse;

import android.content.Context;

import com.parse.ParseUser;
import com.pritaro.BackendTest;
import com.pritaro.model.UserInfo;

import org.robolectric.RuntimeEnvironment;

import java.util.Random;

/** Shared steps of the worker tests: a signed-up user and a device position of this test's own. */
abstract class WorkerTest extends BackendTest {

	static final String PASSWORD = "secret-1";

	/** A spot in open country, far from other tests' data, so that 100 km searches see only ours. */
	final double lat = -60 + new Random().nextDouble() * 120;
	final double lng = -170 + new Random().nextDouble() * 340;

	Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Signs up through the app's own registration and leaves the user logged in. */
	ParseUser signUp(String firstName) throws Exception {
		UserInfo info = new UserInfo();
		info.setEmail(uniqueEmail());
		info.setPassword(PASSWORD);
		info.setFirstName(firstName);
		return UserWorker.register(info, null);
	}
}
