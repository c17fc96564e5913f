// Stand-in for the Facebook SDK 3 (com.facebook.widget.FacebookDialog), the native share dialog of the
// Facebook app, a service that is not rebuilt here. No Facebook app is installed, so the share dialog can
// never be presented: canPresentShareDialog answers false and build() refuses.
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;

import com.facebook.FacebookException;

public class FacebookDialog {

    public enum ShareDialogFeature {
        SHARE_DIALOG
    }

    private FacebookDialog() {
    }

    public static boolean canPresentShareDialog(Context context, ShareDialogFeature... features) {
        // Always false here; the SDK checks for an installed Facebook app supporting the features.
        return false;
    }

    public PendingCall present() {
        return new PendingCall();
    }

    /** A dialog call waiting for the Facebook app to answer. */
    public static class PendingCall {
    }

    public static class ShareDialogBuilder {

        public ShareDialogBuilder(Activity activity) {
        }

        public ShareDialogBuilder setLink(String link) {
            return this;
        }

        public ShareDialogBuilder setName(String name) {
            return this;
        }

        public ShareDialogBuilder setDescription(String description) {
            return this;
        }

        public ShareDialogBuilder setPicture(String picture) {
            return this;
        }

        public FacebookDialog build() {
            if (!canPresentShareDialog(null, ShareDialogFeature.SHARE_DIALOG)) {
                throw new FacebookException("The Facebook share dialog is not available");
            }
            return new FacebookDialog();
        }
    }
}
