package com.uxcam.crash;

import android.app.Activity;

import com.uxcam.SessionManager;
import com.uxcam.util.Logger;
import com.uxcam.util.SessionState;

/**
 * Ends the session when the app crashes, then hands the crash on to the previous handler.
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    static final String TAG = CrashHandler.class.getSimpleName();

    final String activityName;
    final Thread.UncaughtExceptionHandler previous;

    public CrashHandler(Activity activity, Thread.UncaughtExceptionHandler previous) {
        // Only the name is kept, so the handler holds no reference to the activity.
        this.activityName = activity.getClass().getSimpleName();
        this.previous = previous;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable error) {
        // Every step is guarded, so a failure while ending the session still lets the crash reach
        // the previous handler.
        try {
            Logger.log(TAG, "Crash on " + activityName + " in thread " + thread.getName());
            Logger.log(TAG, error);
            // The session is marked ended both in memory and in the saved preferences.
            SessionState.active = false;
            SessionManager.stopSession();
            SessionManager.saveSessionState(false);
        } catch (Throwable t) {
            Logger.log(TAG, t);
        }
        if (previous != null) {
            previous.uncaughtException(thread, error);
        } else {
            // what the runtime prints when no handler is installed
            error.printStackTrace();
        }
    }
}
