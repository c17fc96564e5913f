// Stand-in for Twitter's TweetComposer (com.twitter.sdk.android.tweetcomposer, Fabric), not served. The
// Builder opens the tweet page for the text and link with a plain VIEW intent, for whatever app handles it.
package com.twitter.sdk.android.tweetcomposer;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.net.URL;

public class TweetComposer {

    private static final String TWEET_PAGE = "https://twitter.com/intent/tweet";

    public static class Builder {

        private final Context mContext;
        private String mText;
        private URL mUrl;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder text(String text) {
            mText = text;
            return this;
        }

        public Builder url(URL url) {
            mUrl = url;
            return this;
        }

        public void show() {
            Uri.Builder page = Uri.parse(TWEET_PAGE).buildUpon();
            if (mText != null) {
                page.appendQueryParameter("text", mText);
            }
            if (mUrl != null) {
                page.appendQueryParameter("url", mUrl.toString());
            }
            // The real TweetComposer prefers the Twitter app's composer; this stub always opens
            // the web page.
            Intent intent = new Intent(Intent.ACTION_VIEW, page.build());
            if (!(mContext instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try {
                mContext.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No app can show the page; nothing opens.
            }
        }
    }
}
