// Stand-in for the Facebook SDK 3 (com.facebook.Request), the Graph API client of a sign-in service that is
// not rebuilt here. The "me" request answers the account the session is signed in as; without an open
// session it answers an error.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public class Request {

    private final Session mSession;
    private final GraphUserCallback mCallback;

    private Request(Session session, GraphUserCallback callback) {
        mSession = session;
        mCallback = callback;
    }

    public static Request newMeRequest(Session session, GraphUserCallback callback) {
        return new Request(session, callback);
    }

    /** Answers on the main thread, as the SDK does. */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // No server is asked, unlike the SDK: the user comes from the session.
                GraphUser user = mSession != null && mSession.isOpened() ? mSession.getUser() : null;
                mCallback.onCompleted(user, new Response());
            }
        });
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }
}
