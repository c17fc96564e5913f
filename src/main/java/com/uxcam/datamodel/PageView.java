package com.uxcam.datamodel;

/**
 * One page shown on a screen; times are milliseconds of the session clock, as decimal strings.
 */
public class PageView {
    /**
     * Numbers are held as text, e.g. 1500 ms as "1500", so they must be converted both ways.
     */
    public String url;
    public String startTime;
    public String duration;
}
