/*
 * Loader that logs a user in with an email and password on a worker thread and reports success as
 * a Boolean. Every start forces a fresh login, with no cached result. After the attempt, the
 * current UserInfo, if any, is pinned to the Parse local datastore.
 */
package com.pritaro.loaderds;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.util.Log;

import com.pritaro.database.parse.UserWorker;
import com.pritaro.model.UserInfo;
import com.parse.ParseException;
import com.parse.ParseUser;

public class UserLoginLoader extends AsyncTaskLoader<Boolean> {

	private final String mEmail;
	private final String mPassword;

	public UserLoginLoader(Context context, String _email, String _password) {
		super(context);
		mEmail = _email;
		mPassword = _password;

	}

	@Override
	protected void onStartLoading() {
		super.onStartLoading();
		forceLoad();
	}

	@Override
	public Boolean loadInBackground() {

		Log.e("TEST", "loadinBackground");
		boolean result = false;
		ParseUser user = null;
		try {
			// A ParseException leaves user null, so the result stays false.
			user = ParseUser.logIn(mEmail, mPassword);
		} catch (ParseException e) {
			result = false;
			e.printStackTrace();
		}
		
		UserInfo info = UserWorker.getUserInfo();

		if (info != null) {
			try {
				// A pin failure is only printed and does not change the login result.
				info.getParseObject().pin();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		if (user != null) {
			result = true;
		}

		Log.e("TEST", "Parseuser" + (user == null));
		return result;
	}
}
