/*
 * Follows the activity lifecycle for the session: it passes starts and pauses to SessionManager,
 * wraps the layout factory of new activities, removes stopped activities from ScreenTracker, and
 * detects when the app goes to the background. Background detection depends on the order of resume
 * and pause: each pause schedules a BackgroundCheckTask two seconds later, and a resume inside
 * that window cancels it, so moving between activities never counts as leaving the app.
 */
package com.uxcam.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;

import com.uxcam.SessionManager;
import com.uxcam.video.screen.ScreenTracker;
import com.uxcam.video.screen.dialog.DialogFactoryWrapper;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    public static final String TAG = ActivityLifecycleTracker.class.getName();
    /**
     * BackgroundCheckTask reads these and clears foreground; foreground stays true until a check
     * finds the app still paused.
     */
    boolean foreground = false;
    boolean paused = true;
    private static ActivityLifecycleTracker instance;
    /**
     * Handler() binds to the looper of the thread that builds the singleton, and that is where
     * BackgroundCheckTask runs.
     */
    private Handler handler = new Handler();
    private Runnable backgroundRunnable;
    List listeners = new CopyOnWriteArrayList();

    /**
     * The singleton is created and registered on the first call only; later calls return it and
     * ignore the argument.
     */
    public static ActivityLifecycleTracker getInstance(Application _app)
    {
        if (instance == null)
        {
            instance = new ActivityLifecycleTracker();
            _app.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }
    
    
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        if (!SessionManager.isWebView)
        {
            LayoutInflater layoutInflater = activity.getLayoutInflater();
            // The current factory is captured before the reset so the wrapper can pass calls on to
            // it.
            LayoutInflater.Factory factory = layoutInflater.getFactory();
            // If reflection fails, the error is printed and the activity keeps its original
            // factory.
            try
            {
                // clear mFactorySet so that a wrapping factory can be installed
                Field factorySetField = LayoutInflater.class.getDeclaredField("mFactorySet");
                factorySetField.setAccessible(true);
                factorySetField.setBoolean(layoutInflater, false);
                LayoutInflater.from(activity).setFactory(new DialogFactoryWrapper(factory));
            }
            catch (NoSuchFieldException e)
            {
                e.printStackTrace();
            }
            catch (IllegalArgumentException e)
            {
                e.printStackTrace();
            }
            catch (IllegalAccessException e)
            {
                e.printStackTrace();
            }
        }
    
    }

    @Override
    public void onActivityStarted(Activity activity) {

        SessionManager.onActivityStarted(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {

        paused = false;
        boolean wasBackground = !foreground;
        foreground = true;

        if (backgroundRunnable != null)
        {
            handler.removeCallbacks(backgroundRunnable);
        }

        if (wasBackground)
        {
            // went foreground
            for (Object o : listeners)
            {
            }
        }

    }

    @Override
    public void onActivityPaused(Activity activity) {

        SessionManager.onActivityPaused();

        paused = true;

        if (backgroundRunnable != null)
        {
            handler.removeCallbacks(backgroundRunnable);
        }

        // Any earlier pending check is removed first, so at most one check is queued at a time.
        handler.postDelayed(backgroundRunnable = new BackgroundCheckTask(this), 2000);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        
        ScreenTracker.activities.remove(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    
    
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    
    
    }

}
