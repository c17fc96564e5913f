// Stand-in for com.parse.ParseFacebookUtils (Parse's Facebook sign-in helper), a sign-in service that is not
// rebuilt here. It runs on the real parse-android jar: isLinked reads the user's auth data.
package com.parse;

import android.content.Intent;

public final class ParseFacebookUtils {

    private static final String AUTH_TYPE = "facebook";

    private ParseFacebookUtils() {
    }

    /**
     * Finishes a Facebook sign-in that is waiting for the result of the login screen. The stand-in
     * never starts one, so there is nothing to finish.
     */
    public static void finishAuthentication(int requestCode, int resultCode, Intent data) {
    }

    /** Whether the user's account carries Facebook auth data. */
    public static boolean isLinked(ParseUser user) {
        return user.isLinked(AUTH_TYPE);
    }
}
