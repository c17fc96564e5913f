// Stand-in for the Facebook SDK 3 (com.facebook.FacebookException), a sign-in service that is not rebuilt here.
package com.facebook;

/** An error reported by the Facebook stand-in, such as a dialog that cannot be shown. */
public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
