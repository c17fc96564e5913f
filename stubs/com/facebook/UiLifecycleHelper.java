// Stand-in for the Facebook SDK 3 (com.facebook.UiLifecycleHelper), a sign-in and sharing service that is
// not rebuilt here. It keeps the pending dialog call the caller hands it.
package com.facebook;

import android.app.Activity;

import com.facebook.widget.FacebookDialog;

public class UiLifecycleHelper {

    private FacebookDialog.PendingCall mPendingCall;

    /**
     * Ignores both arguments, unlike the SDK's helper.
     */
    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
    }

    public void trackPendingDialogCall(FacebookDialog.PendingCall pendingCall) {
        mPendingCall = pendingCall;
    }
}
