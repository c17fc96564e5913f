/*
 * Sets the enter and exit animations for the transition that opens or finishes an activity. Each
 * method calls overridePendingTransition, which only takes effect right after startActivity or
 * finish.
 */
package com.pritaro.utils;

import android.app.Activity;

import com.pritaro.R;

public class ActivityAnimationHelper {

    public static void openActivityWithAnimation(Activity _activity) {
        _activity.overridePendingTransition(R.animator.right_in, R.animator.fade_out);
    }

    public static void finishActivityWithAnimation(Activity _activity) {
        // An enter animation of 0 means the activity shown underneath appears without animation.
        _activity.overridePendingTransition(0, R.animator.right_out);
    }

    public static void openActivityWithAnimationToTop(Activity _activity) {
        _activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.animator.fade_out);
    }

    public static void finishActivityWithBottomOutAnimation(Activity _activity) {
        _activity.overridePendingTransition(0, R.anim.abc_slide_out_bottom);
    }
}
