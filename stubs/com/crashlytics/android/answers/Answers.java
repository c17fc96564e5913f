// Stand-in for Crashlytics' Answers (com.crashlytics.android.answers, Fabric), an analytics service that is
// not served. Events are accepted and dropped; nothing is sent.
package com.crashlytics.android.answers;

public class Answers {

    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    /**
     * The event is dropped here, whereas Answers sends it.
     */
    public void logContentView(ContentViewEvent event) {
    }
}
