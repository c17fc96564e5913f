/*
 * Background loader that registers a Facebook GraphUser through UserWorker, optionally together
 * with an existing ParseUser, and reports whether a UserInfo came back. onStartLoading either
 * re-delivers a cached success or starts loadInBackground on a worker thread. The UserInfo is kept
 * in mData, so later starts skip the work.
 */
package com.pritaro.loaderds;

import android.content.AsyncTaskLoader;
import android.content.Context;

import com.facebook.model.GraphUser;
import com.pritaro.database.parse.UserWorker;
import com.pritaro.model.UserInfo;
import com.parse.ParseUser;

public class SaveUserInfoLoader extends AsyncTaskLoader<Boolean> {

	private Context mContext;

	private UserInfo mData;
	private GraphUser mUser;
	private ParseUser mParseUser;

	public SaveUserInfoLoader(Context _context, GraphUser _user) {
		super(_context);
		mContext = _context;
		mUser = _user;
	}

	public SaveUserInfoLoader(Context _context, GraphUser _user,
			ParseUser _parseUser) {
		super(_context);
		mContext = _context;
		mUser = _user;
		mParseUser = _parseUser;
	}

	@Override
	protected void onStartLoading() {
		super.onStartLoading();

		// A non-null mData means an earlier load succeeded, so true is delivered without
		// registering again.
		if (mData != null) {
			deliverResult(true);
		} else {
			forceLoad();
		}

	}

	@Override
	public Boolean loadInBackground() {

		// With no GraphUser nothing is registered and mData keeps its previous value, so a fresh
		// loader returns false.
		if (mUser != null) {
			if (mParseUser != null) {
				mData = UserWorker.registerFacebookUser(mUser, mParseUser);
			} else {
				mData = UserWorker.registerFacebookUser(mUser);
			}
		}

		return mData == null ? false : true;
	}
}
