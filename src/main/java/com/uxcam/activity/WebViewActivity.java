package com.uxcam.activity;

import android.app.Activity;
import android.webkit.WebView;

import com.uxcam.UXCam;
import com.uxcam.datamodel.PageView;
import com.uxcam.timeline.Timeline;
import com.uxcam.util.AppUtils;

import java.util.Calendar;

/**
 * Activities with a webview inside can extend this class; if the webview is assigned to {@link #webView},
 * touches inside it are recorded in heatmaps per visited url.
 */
public class WebViewActivity extends Activity {


    /**
     * A single static slot, so only one WebView is tracked at a time. The activity that assigned
     * it last wins.
     */
    public static WebView webView;

   	private static String TAG = WebViewActivity.class.getSimpleName();
    
	   
    /**
     * Calling this function will record last page visited in webview as pageview
     */
    public static void recordPageView(){
        
        // Does nothing until a WebView is assigned.
        if(webView != null)
        {
            
            PageView pageView = new PageView();
            pageView.url = webView.getUrl();
            // The start time is stored as a string because updatePageDuration later parses it with
            // Integer.parseInt.
            pageView.startTime = String.valueOf(AppUtils.millisBetween(UXCam.getSessionStartTime(), Calendar.getInstance()));
            
            Timeline timeline = Timeline.getInstance();
            if (timeline.currentScreen != null)
            {
                timeline.currentScreen.onPageView(pageView);
                
            }
            // The page view is always added to the timeline, even when there is no current screen
            // to notify.
            Timeline.getInstance().pageViews.add(pageView);
        }
    }
}
