/*
 * Reads the current user's FLUserInfo profile from the Parse local datastore instead of the
 * server, so it finds only records that were pinned beforehand, as the save and registration paths
 * in UserWorker do. An asynchronous lookup and a blocking lookup share the same query on the
 * "user" pointer.
 */
package com.pritaro.database.parse;

import android.util.Log;

import com.pritaro.listener.UserInfoCallback;
import com.pritaro.model.UserInfo;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

/**
 * This class contains local datastore API for User
 */
public abstract class UserWorkerLocal {

    public static void getUserInfoFromLocalDataStore(final UserInfoCallback callback)
    {
        ParseUser parseUser = ParseUser.getCurrentUser();
        getUserInfoByUserFromLocalDataStore(parseUser, callback);
    }

    /**
     * The callback fires only when a pinned record is found; an error, an empty result or a null
     * user produce no call at all.
     */
    public static void getUserInfoByUserFromLocalDataStore(final ParseUser parseUser, final UserInfoCallback callback)
    {
        if (parseUser != null)
        {
            ParseQuery<ParseObject> query = ParseQuery.getQuery("FLUserInfo");
            query.include("user");
            query.whereEqualTo("user", parseUser);
            query.fromLocalDatastore();
            query.getFirstInBackground(new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject userInfo, ParseException e) {
                    if (e == null)
                    {
                        if (userInfo != null)
                        {
                            UserInfo ui = new UserInfo(userInfo, parseUser);
                            Log.d("UserInfo", "UserInfo email: " + ui.getDisplayName() + ", displayName: " + ui.getDisplayName());
                            callback.onSuccess(ui);
                        }
                    }
                }
            });
        }
    }

    /**
     * Blocking local read for the logged-in user; a query exception is printed and null is
     * returned.
     */
    public static final UserInfo getCurrentUserInfo()
    {
        ParseUser parseUser = ParseUser.getCurrentUser();
        ParseQuery<ParseObject> query = ParseQuery.getQuery("FLUserInfo");
        query.include("user");
        query.whereEqualTo("user", parseUser);
        query.fromLocalDatastore();

        UserInfo userInfo = null;
        try {
            userInfo = new UserInfo(query.getFirst(), parseUser);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return userInfo;
    }

}
