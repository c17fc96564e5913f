/*
 * Sends analytics to two services. contentViewEvent logs a screen view under the same name to
 * Crashlytics Answers and to Segment. identifyEvent identifies the user to Segment by the given
 * string.
 */
package com.pritaro.utils;

import android.content.Context;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.segment.analytics.Analytics;

public class AnalitycUtils {

    public static void contentViewEvent(String _name, Context _context) {
        Answers answers = Answers.getInstance();
        answers.logContentView(
                new ContentViewEvent()
                        .putContentName(_name));

        Analytics analytics = Analytics.with(_context.getApplicationContext());
        // Category is null, so Segment receives only the screen name.
        analytics.screen(null, _name);
    }

    public static void identifyEvent(String _name, Context _context) {
        Analytics analytics = Analytics.with(_context.getApplicationContext());
        analytics.identify(_name);
    }
}
