/*
 * Ends the session after a two-second wait if ActivityDataTracker.activityCount is still zero,
 * clearing SessionState.active before calling ActivityDataTracker.stopServices.
 */
package com.uxcam.activity;

import com.uxcam.util.Logger;
import com.uxcam.util.SessionState;

public final class ActivityCountChecker implements Runnable {
    final ActivityDataTracker tracker;
    public ActivityCountChecker(ActivityDataTracker _tracker) {
        tracker = _tracker;
    }

    @Override
    public final void run() {
        try
        {
            
            // The sleep blocks whichever thread runs this task; an interrupt jumps to the catch,
            // so the count is never checked and the session keeps running.
            Thread.sleep(2000);
            
            
            if (ActivityDataTracker.activityCount == 0)
            {
                Logger.log(ActivityDataTracker.TAG, "ACtivity count is 0");
                
                SessionState.active = false;

                ActivityDataTracker.stopServices();
                
            }

        }
        catch (InterruptedException e)
        {

            Logger.log(ActivityDataTracker.TAG, e);
            e.printStackTrace();
        }

    }
}
