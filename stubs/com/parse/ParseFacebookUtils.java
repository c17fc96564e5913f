// Stand-in for com.parse.ParseFacebookUtils (Parse's Facebook sign-in helper), a sign-in service that is not
// rebuilt here. It runs on the real parse-android jar. There is no Facebook login screen: logIn answers
// "not available" unless a test has named the account that screen would yield (setAccount). With one, it
// opens a Facebook session for it and signs in on the Parse Server with the session's auth data, which the
// server checks through its facebook auth adapter (stubs/facebook-auth-adapter.js).
package com.parse;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.Session;
import com.facebook.model.GraphUser;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import bolts.Continuation;
import bolts.Task;

public final class ParseFacebookUtils {

    private static final String AUTH_TYPE = "facebook";

    private static GraphUser sAccount;

    private ParseFacebookUtils() {
    }

    /** The Facebook account that the login screen yields (tests only); null: sign-in is not available. */
    public static void setAccount(GraphUser account) {
        sAccount = account;
    }

    /**
     * Signs in with Facebook and then on the Parse Server; the callback gets the user (new when the
     * server made the account now) or the error, on the main thread.
     */
    public static void logIn(Collection<String> permissions, Activity activity, int activityCode,
            final LogInCallback callback) {
        // Unlike the real ParseFacebookUtils, which opens the Facebook login screen with
        // permissions, activity and activityCode, this stub ignores all three.
        if (sAccount == null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.done(null, new ParseException(ParseException.OTHER_CAUSE, "Facebook sign-in is not available"));
                }
            });
            return;
        }
        Session session = new Session(sAccount);
        Session.setActiveSession(session);
        Map<String, String> authData = new HashMap<>();
        authData.put("id", sAccount.getId());
        authData.put("access_token", session.getAccessToken());
        ParseUser.logInWithInBackground(AUTH_TYPE, authData).continueWith(new Continuation<ParseUser, Void>() {
            @Override
            public Void then(Task<ParseUser> task) {
                Exception error = task.getError();
                callback.done(task.getResult(), error == null || error instanceof ParseException
                        ? (ParseException) error : new ParseException(error));
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Finishes a Facebook sign-in that is waiting for the result of the login screen. The stand-in has
     * no login screen: logIn finishes by itself, so there is nothing to finish.
     */
    public static void finishAuthentication(int requestCode, int resultCode, Intent data) {
    }

    /** The Facebook session of the last sign-in, or null. */
    public static Session getSession() {
        return Session.getActiveSession();
    }

    /** Whether the user's account carries Facebook auth data. */
    public static boolean isLinked(ParseUser user) {
        return user.isLinked(AUTH_TYPE);
    }
}
