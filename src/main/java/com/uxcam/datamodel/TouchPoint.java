/*
 * A touch position together with the screen orientation it was recorded in.
 */
package com.uxcam.datamodel;

public class TouchPoint {
    public float x;
    public float y;
    /** 0 = landscape, 1 = portrait. */
    public int orientation;
}
