package com.uxcam.video.screen;

import android.app.Activity;
import android.support.v4.app.Fragment;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * What the screen recorder captures: the started activities (in start order), the password fields
 * it masks, and the map fragment whose surface it adds.
 */
public final class ScreenTracker {
    /**
     * Activities are held strongly, so each one stays in memory until it is removed from the list.
     */
    public static final List<Activity> activities = new CopyOnWriteArrayList<Activity>();
    /**
     * Weak references, so tracked fields and the map fragment do not keep their screens alive.
     */
    public static final List<WeakReference<?>> inputFields = new CopyOnWriteArrayList<WeakReference<?>>();
    public static WeakReference<Fragment> mapFragment;

    private ScreenTracker() {
    }
}
