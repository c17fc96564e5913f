/*
 * Runs two seconds after an activity pause; if no activity has resumed by then, it marks the
 * tracker as in the background and tells SessionManager.
 */
package com.uxcam.activity;

import com.uxcam.SessionManager;
import com.uxcam.util.Logger;

final class BackgroundCheckTask implements Runnable {

	final ActivityLifecycleTracker tracker;

	BackgroundCheckTask(ActivityLifecycleTracker tracker)
	{
		this.tracker = tracker;
	}

	@Override
	public final void run() {
		if (tracker.foreground && tracker.paused)
		{
			tracker.foreground = false;
			Logger.log(ActivityLifecycleTracker.TAG, "went background");
			SessionManager.onBackground();
			for (Object o : tracker.listeners)
			{
			}
		}
	}

}
