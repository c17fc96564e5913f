package com.uxcam.timeline;

import com.uxcam.UXCam;
import com.uxcam.datamodel.PageView;
import com.uxcam.util.AppUtils;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The session's screens in the order they were shown, and the web pages seen in them.
 */
public final class Timeline {
    /**
     * Created on first use by getInstance.
     */
    private static Timeline instance;

    public volatile Screen currentScreen;
    public final List<Screen> screens = new CopyOnWriteArrayList<Screen>();
    public final List<PageView> pageViews = new CopyOnWriteArrayList<PageView>();

    public static synchronized Timeline getInstance() {
        if (instance == null) {
            instance = new Timeline();
        }
        return instance;
    }

    /**
     * Ends the current screen and starts a new one at the current session time.
     */
    public void startScreen(String name) {
        Calendar start = UXCam.getSessionStartTime();
        // Before the session has a start time, every screen starts at 0.
        int now = start == null ? 0 : AppUtils.millisBetween(start, Calendar.getInstance());
        Screen previous = currentScreen;
        // A duration already set is kept; otherwise the page runs from its start to now, e.g.
        // start 1200 and now 4700 give 3500.
        if (previous != null && previous.pageView.duration == null) {
            previous.pageView.duration = Integer.toString(now - Integer.parseInt(previous.pageView.startTime));
        }
        currentScreen = new Screen(name, now);
        screens.add(currentScreen);
    }

    /**
     * Drops what was recorded before; the current screen stays as the first one.
     */
    public void reset() {
        // The current screen survives a reset and becomes the first entry again.
        screens.clear();
        pageViews.clear();
        if (currentScreen != null) {
            screens.add(currentScreen);
        }
    }
}
