// Stand-in for the Facebook SDK 3 (com.facebook.Session), a sign-in service that is not rebuilt here.
// Nobody is signed in: getActiveSession() is null until a sign-in (ParseFacebookUtils.logIn with a test's
// account) opens one, or a test sets one with setActiveSession.
package com.facebook;

import com.facebook.model.GraphUser;

import java.util.UUID;

/** A Facebook sign-in session: the signed-in account and the access token issued for it. */
public class Session {

    private static Session sActiveSession;

    /**
     * A new session counts as opened here; in the SDK a new session stays closed until it is
     * opened.
     */
    private boolean mOpened = true;
    private GraphUser mUser;
    private String mAccessToken;

    public Session() {
    }

    /**
     * A session signed in as the given account. Its token names the account, as the server-side
     * stand-in of the token check (stubs/facebook-auth-adapter.js) expects.
     */
    public Session(GraphUser user) {
        mUser = user;
        mAccessToken = "standin-" + user.getId() + "-" + UUID.randomUUID();
    }

    public static Session getActiveSession() {
        return sActiveSession;
    }

    /** Makes the given session the signed-in one. */
    public static void setActiveSession(Session session) {
        sActiveSession = session;
    }

    public boolean isOpened() {
        return mOpened;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    /** The account the session is signed in as (what the Graph API's "me" answers), or null. */
    GraphUser getUser() {
        return mUser;
    }

    /** Closes the session and forgets it, so that nobody is signed in any more. */
    public void closeAndClearTokenInformation() {
        mOpened = false;
        if (sActiveSession == this) {
            sActiveSession = null;
        }
    }

    /** Told when a session changes state. */
    public interface StatusCallback {
        void call(Session session, Exception exception);
    }
}
