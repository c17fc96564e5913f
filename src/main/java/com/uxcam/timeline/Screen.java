/*
 * Holds one timeline screen's name, its current PageView and the gestures recorded while it is
 * shown. It is the listener for the standard gesture and scale detectors. A long press, a fling, a
 * confirmed single tap, a double tap or the end of a pinch each append a Gesture with its
 * coordinates; the other callbacks record nothing. The gestures list is copy-on-write, so it can
 * be read while detector callbacks add to it.
 */
package com.uxcam.timeline;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.uxcam.datamodel.PageView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One screen of the timeline: listens to the gesture detectors of the activity data tracker and
 * keeps the gestures made on it.
 */
public final class Screen implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener,
        ScaleGestureDetector.OnScaleGestureListener {

    /**
     * Type name plus the x and y of the event, in the coordinates MotionEvent.getX and getY
     * report.
     */
    public static final class Gesture {
        public final String type;
        public final float x;
        public final float y;

        Gesture(String type, float x, float y) {
            this.type = type;
            this.x = x;
            this.y = y;
        }
    }

    public final String name;
    /** The page shown now: the screen itself, or the last web page recorded on it. */
    public PageView pageView;
    public final List<Gesture> gestures = new CopyOnWriteArrayList<Gesture>();

    /**
     * The initial PageView stands for the screen itself: its url is the name and its startTime is
     * the session time in ms as a string, which Timeline later parses back to fill in duration.
     */
    Screen(String name, int startTime) {
        this.name = name;
        pageView = new PageView();
        pageView.url = name;
        pageView.startTime = Integer.toString(startTime);
    }

    /**
     * Replaces the page reference; the earlier PageView is not kept here.
     */
    public void onPageView(PageView pageView) {
        this.pageView = pageView;
    }

    private boolean add(String type, MotionEvent event) {
        gestures.add(new Gesture(type, event.getX(), event.getY()));
        return true;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Single taps are recorded only in onSingleTapConfirmed, so the first tap of a double tap
        // is not also stored as a tap.
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        add("long_press", e);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // e2 is the event where the fling ended, so the swipe is stored at its end point.
        return add("swipe", e2);
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        return add("tap", e);
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        return add("double_tap", e);
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Returning true lets the scale detector keep reporting this pinch through to onScaleEnd.
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        return false;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        // The detector's scale factor decides the type: above 1 (for example 1.05) is zoom_in, and
        // 1 or below is zoom_out. The point stored is the pinch's focus.
        gestures.add(new Gesture(detector.getScaleFactor() > 1 ? "zoom_in" : "zoom_out", detector.getFocusX(),
                detector.getFocusY()));
    }
}
