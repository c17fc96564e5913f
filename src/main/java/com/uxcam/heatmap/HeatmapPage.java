/*
 * Heatmap data for one page: screenshot names, scale and width, plus a copy-on-write list of touch
 * points. Readers can iterate that list while other threads add points.
 */
package com.uxcam.heatmap;

import com.uxcam.datamodel.TouchPoint;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class HeatmapPage {
    public String url;
    /** File names of the page's screenshots in FileStorage.getDirectory(). */
    public String landscapeScreenshot;
    public String portraitScreenshot;
    public float scale;
    public int pageWidth;
    private final List<TouchPoint> points = new CopyOnWriteArrayList<TouchPoint>();

    public List<TouchPoint> getPoints() {
        return points;
    }
}
