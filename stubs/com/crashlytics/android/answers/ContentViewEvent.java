// Stand-in for Crashlytics' ContentViewEvent (com.crashlytics.android.answers, Fabric): a "content viewed"
// analytics event for the Answers stand-in.
package com.crashlytics.android.answers;

public class ContentViewEvent {

    private String mContentName;

    public ContentViewEvent putContentName(String contentName) {
        mContentName = contentName;
        return this;
    }
}
