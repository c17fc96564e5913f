// Stand-in for the Facebook SDK 3 (com.facebook.widget.WebDialog), the web feed dialog, a service that is
// not rebuilt here. The feed page cannot be reached, so show() reports that error to the listener.
package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookException;

public class WebDialog {

    private OnCompleteListener mListener;

    private WebDialog() {
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        mListener = listener;
    }

    /**
     * Shows nothing and reports the error at once; the SDK's dialog loads the feed page.
     */
    public void show() {
        if (mListener != null) {
            mListener.onComplete(null, new FacebookException("The Facebook feed dialog is not available"));
        }
    }

    /** Nothing stays on screen, so there is nothing to close. */
    public void dismiss() {
    }

    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    public static class FeedDialogBuilder {

        public FeedDialogBuilder(Context context) {
        }

        public FeedDialogBuilder setLink(String link) {
            return this;
        }

        public FeedDialogBuilder setName(String name) {
            return this;
        }

        public FeedDialogBuilder setDescription(String description) {
            return this;
        }

        public FeedDialogBuilder setPicture(String picture) {
            return this;
        }

        public WebDialog build() {
            return new WebDialog();
        }
    }
}
