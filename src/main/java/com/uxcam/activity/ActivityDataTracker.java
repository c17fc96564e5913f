/*
 * Records usage data for one activity: it installs a crash handler at construction, passes touch
 * gestures to the timeline's current screen, and stores heatmap points and password input fields.
 * Touches arrive through trackTouch, which builds gesture and scale detectors on first use and
 * then adds a TouchPoint to a HeatmapPage taken from HeatmapManager. For WebViewActivity the page
 * is keyed by the webview's URL, and one low-quality JPEG screenshot is saved per page and
 * orientation; other activities are keyed by class name. The static members let other classes stop
 * the session and update the current page's duration.
 */
package com.uxcam.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.text.InputType;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.uxcam.SessionManager;
import com.uxcam.UXCam;
import com.uxcam.crash.CrashHandler;
import com.uxcam.datamodel.Config;
import com.uxcam.datamodel.PageView;
import com.uxcam.datamodel.TouchPoint;
import com.uxcam.file.FileStorage;
import com.uxcam.heatmap.HeatmapManager;
import com.uxcam.heatmap.HeatmapPage;
import com.uxcam.timeline.Timeline;
import com.uxcam.util.AppUtils;
import com.uxcam.util.Logger;
import com.uxcam.video.screen.ScreenTracker;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.Calendar;

public class ActivityDataTracker {

    static final String TAG = ActivityDataTracker.class.getSimpleName();
    /**
     * ActivityCountChecker reads this after its two-second wait, and a value of zero there ends
     * the session.
     */
    public static int activityCount = 0;

    public Activity activity;

    private HeatmapPage heatmapPage;

    /**
     * Orientation and URL from the previous web touch; -1 and null mean no web touch has been
     * recorded yet.
     */
    private int lastOrientation = -1;
    private String lastUrl;

    /**
     * Both are built on the first touch that finds a current timeline screen and then reused, so
     * their listener stays the screen that was current at that moment.
     */
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;

    public ActivityDataTracker(Activity activity) {

        this.activity = activity;

  
        // The existing default handler is read before it is replaced so that CrashHandler can be
        // given it; the instanceof check stops a second tracker from wrapping one CrashHandler
        // inside another.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler))
        {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this.activity, handler));
        }
    }

    /**
     * Sets the current page's duration as elapsed session time minus the page's start time, both
     * from AppUtils.millisBetween. For example, 120 - 100 stores "20". startTime must be a decimal
     * string, or parseInt throws.
     */
    public static void updatePageDuration() {
        int totalTimeSpent;
        // With no current screen there is no page to update, so the call does nothing.
        if (Timeline.getInstance().currentScreen != null)
        {
            PageView pageView = Timeline.getInstance().currentScreen.pageView;

            UXCam.getInstance();
            totalTimeSpent = AppUtils.millisBetween(UXCam.getSessionStartTime(), Calendar.getInstance()) - Integer.parseInt(pageView.startTime);

            pageView.duration = Integer.toString(totalTimeSpent);
        }
    }

    
    private static void saveScreenshot(File _file, WebView _webView) throws Exception
    {

        Picture p = _webView.capturePicture();

        int height = p.getHeight();
        int width = p.getWidth();

        // The limit applies to the captured picture: a 4000 x 6000 page gives 24,000,000 pixels
        // and is rejected, and so is any capture while the shared webview's load progress is 50 or
        // less. The thrown Exception makes the caller skip storing a file name.
        int size = height * width;
        if(size>=24000000 || WebViewActivity.webView.getProgress() <= 50)
            throw new Exception();
        
        // ARGB_4444 uses two bytes per pixel, and JPEG quality 5 keeps the file small at the cost
        // of detail.
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);

        Canvas c = new Canvas(b);

        p.draw(c);

        FileOutputStream fos = new FileOutputStream(_file);

        b.compress(CompressFormat.JPEG, 5, fos);
        
        fos.close();
    }

    
    /**
     * The session is stopped before its state is saved; any exception is logged and swallowed, so
     * callers such as ActivityCountChecker never see a failure.
     */
    public static void stopServices()
    {
        try
        {
       
                SessionManager.stopSession();
                SessionManager.saveSessionState(AppUtils.getSessionState());
            
            Logger.log(TAG, "Stopping all uxcam services");
           
        }
        catch (Exception e)
        {
            Logger.log(TAG, e);
            e.printStackTrace();
        }

    }

    /**
     * Passes one touch to the gesture and scale detectors and, when heatmaps are enabled, records
     * it as a heatmap point. Until Timeline has a current screen, events reach neither detector.
     */
    public final void trackTouch(MotionEvent event) {

        if (gestureDetector != null)
        {
            gestureDetector.onTouchEvent(event);
        }
        else
        {
            if (Timeline.getInstance().currentScreen != null)
            {
                gestureDetector = new GestureDetector(activity, Timeline.getInstance().currentScreen);
                gestureDetector.setOnDoubleTapListener(Timeline.getInstance().currentScreen);

                gestureDetector.onTouchEvent(event);
            }
        }

        if (scaleDetector != null)
        {
            try
            {
                // Only errors from the scale detector are caught; an exception from the gesture
                // detector propagates to the window callback.
                scaleDetector.onTouchEvent(event);
            }
            catch (Exception ex)
            {

                Logger.log("UXCamActivityData -> dispatchTouchEvent", ex);
            }
        }
        else if (Timeline.getInstance().currentScreen != null)
        {
            scaleDetector = new ScaleGestureDetector(activity, Timeline.getInstance().currentScreen);

            scaleDetector.onTouchEvent(event);

        }

        if (Config.heatmapEnabled)
        {
            if (this.activity instanceof WebViewActivity)
            {
                if (WebViewActivity.webView != null)
                {
                    
                    // A web touch goes to the page for the URL loaded at that moment, and scale
                    // 0.8 and width 400 are set again on every touch.
                    heatmapPage = HeatmapManager.getInstance().getPage(WebViewActivity.webView.getUrl());

                    heatmapPage.url = WebViewActivity.webView.getUrl();
                    heatmapPage.scale = 0.8f;
                    heatmapPage.pageWidth = 400;

                    TouchPoint pt = new TouchPoint();
                                        
                    int[] loc = { 0, 0 };
                    WebViewActivity.webView.getLocationInWindow(loc);

                    int topMargin = loc[1];
                    int leftMargin = loc[0];

                    // Turns window coordinates into page coordinates: a touch at x 150 with scroll
                    // 300 and the webview's left edge at 20 gives 430.
                    float x = event.getX() + WebViewActivity.webView.getScrollX() - leftMargin;
                    float y = event.getY() + WebViewActivity.webView.getScrollY() - topMargin;

                    // If removing the margin pushes a coordinate below 1, the margin is dropped:
                    // touch x 10, scroll 0 and left edge 20 give -10, so x becomes 10.
                    if (x < 1)
                        x = event.getX() + WebViewActivity.webView.getScrollX();

                    if (y < 1)
                        y = event.getY() + WebViewActivity.webView.getScrollY();

                    pt.x = x;
                    pt.y = y;
                    Boolean changeScreen = true;
                    // if url changed
                    if (lastUrl != null)
                    {
                        // A screenshot is allowed when no URL was seen before or when the URL
                        // differs from the last one, ignoring case.
                        changeScreen = !WebViewActivity.webView.getUrl().equalsIgnoreCase(lastUrl);
                    }
                    // if orientation changed
                    Boolean changeOrientation = true;

                    if (lastOrientation == -1)
                    {
                        changeOrientation = !(activity.getResources().getConfiguration().orientation == lastOrientation);
                    }

                    if (Configuration.ORIENTATION_LANDSCAPE == activity.getResources().getConfiguration().orientation)
                    {

                        boolean canSaveScreen = changeScreen || changeOrientation;

                        // At most one landscape screenshot is kept per page, and its name is set
                        // only after saveScreenshot succeeds, so a failed capture is tried again
                        // on a later qualifying touch.
                        if (heatmapPage.landscapeScreenshot == null && canSaveScreen)
                        {
                            String screenShotName = System.currentTimeMillis() + ".jpeg";
                            try
                            {
                                File parentFolder = AppUtils.ensureDirectory(FileStorage.getDirectory());

                                ActivityDataTracker.saveScreenshot(new File(parentFolder, screenShotName),
                                        WebViewActivity.webView);

                                heatmapPage.landscapeScreenshot = screenShotName;
                            }
                            catch (Exception e)
                            {
                                // Capture failures, including the size and progress rejection, are
                                // printed and otherwise ignored, so the touch point is still
                                // added.
                                e.printStackTrace();
                            }
                        }
                        pt.orientation = 0; // landscape
                    }
                    else
                    {
                        // portrait
                        boolean canSaveScreen = changeScreen || changeOrientation;
                        // Works like the landscape branch but fills the portrait slot.
                        if (heatmapPage.portraitScreenshot == null && canSaveScreen)
                        {
                            String screenShotName = System.currentTimeMillis() + ".jpeg";
                            try
                            {

                                File parentFolder = AppUtils.ensureDirectory(FileStorage.getDirectory());

                                ActivityDataTracker.saveScreenshot(new File(parentFolder, screenShotName),
                                        WebViewActivity.webView);

                                heatmapPage.portraitScreenshot = screenShotName;

                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                        pt.orientation = 1; // portrait

                    }
                    heatmapPage.getPoints().add(pt);

                    // These are updated only after the point is stored, so the next touch is
                    // compared with this one.
                    lastOrientation = activity.getResources().getConfiguration().orientation;
                    lastUrl = WebViewActivity.webView.getUrl();

                }
            }
            else
            {
                // Screens without a webview share one heatmap page per activity class, using raw
                // view coordinates and width 640.
                heatmapPage = HeatmapManager.getInstance().getPage(this.activity.getClass().getSimpleName());
                heatmapPage.scale = 0.8f;
                heatmapPage.pageWidth = 640;

                TouchPoint pt = new TouchPoint();
                pt.x = event.getX();
                pt.y = event.getY();
                // 1 = portrait, 0 = landscape
                pt.orientation = this.activity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE ? 1 : 0;

                heatmapPage.getPoints().add(pt);
            }

        }

    }

    /**
     * Walks the view tree depth-first; ViewGroups are only recursed into and are never checked
     * themselves.
     */
    public final void collectInputFields(ViewGroup viewGroup) {

        for (int i = 0; i < viewGroup.getChildCount(); i++)
        {

            View childView = viewGroup.getChildAt(i);

            if (childView instanceof ViewGroup)
            {
                collectInputFields((ViewGroup) childView);
            }
            else if (childView != null)
            {
                // Only TextViews whose input type is exactly 128 (password variation) or 129 (text
                // class plus password variation) are kept, so extra flags such as multi-line, and
                // numeric passwords, do not match. Weak references keep the list from holding
                // views in memory.
                if (childView instanceof TextView)
                {
                    // password fields
                    if (((TextView) childView).getInputType() == InputType.TYPE_TEXT_VARIATION_PASSWORD
                            || ((TextView) childView).getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD))
                        ScreenTracker.inputFields.add(new WeakReference(childView));
                }

            }

        }
    }

}
