package com.uxcam;

import android.app.Application;
import android.support.v4.app.Fragment;

import com.uxcam.util.AppUtils;
import com.uxcam.video.screen.ScreenTracker;

import java.lang.ref.WeakReference;
import java.util.Calendar;

/**
 * The public entry of the SDK. startWithKey is called from every activity's onCreate, so it is
 * idempotent: the lifecycle tracker is registered once and the key is verified once a session.
 */
public class UXCam {

    /**
     * Told when the server refuses the key.
     */
    public interface OnVerificationListener {
        void onVerificationFailed(String message);
    }

    private static UXCam instance;
    /**
     * Set when a session starts; elapsed times of the timeline are measured from it.
     */
    static Calendar sessionStartTime;

    public static synchronized UXCam getInstance() {
        if (instance == null) {
            instance = new UXCam();
        }
        return instance;
    }

    public static Calendar getSessionStartTime() {
        return sessionStartTime;
    }

    /**
     * Must run on the main thread (the lifecycle tracker binds a Handler to it). The key is sent to
     * the verification address when the next activity starts.
     */
    public static void startWithKey(String key) {
        Application app = AppUtils.getApplication();
        // Without an application there is no context, so nothing starts and no key is stored.
        if (app == null) {
            return;
        }
        getInstance();
        SessionManager.start(app, key);
    }

    /**
     * A map draws on its own surface, which a view-tree capture misses; the screen recorder takes
     * the map from this fragment.
     */
    public static void setGoogleMapFragment(Fragment mapFragment) {
        // Only a weak reference is held, so the fragment can still be collected. A later call
        // replaces it.
        ScreenTracker.mapFragment = new WeakReference<Fragment>(mapFragment);
    }
}
