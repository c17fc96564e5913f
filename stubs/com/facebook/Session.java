// Stand-in for the Facebook SDK 3 (com.facebook.Session), a sign-in service that is not rebuilt here.
// Nobody is signed in: getActiveSession() is null unless a test sets a session with setActiveSession.
package com.facebook;

/** A Facebook sign-in session. Only a test's own call makes one active. */
public class Session {

    private static Session sActiveSession;

    private boolean mOpened = true;

    public static Session getActiveSession() {
        return sActiveSession;
    }

    /** Makes the given session the signed-in one (tests only; the stand-in never signs in by itself). */
    public static void setActiveSession(Session session) {
        sActiveSession = session;
    }

    public boolean isOpened() {
        return mOpened;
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
