package com.uxcam.heatmap;

import java.util.HashMap;
import java.util.Map;

/**
 * The heatmap pages of the session, one per screen name or web page url.
 */
public final class HeatmapManager {
    private static HeatmapManager instance;
    private final Map<String, HeatmapPage> pages = new HashMap<String, HeatmapPage>();

    public static synchronized HeatmapManager getInstance() {
        if (instance == null) {
            instance = new HeatmapManager();
        }
        return instance;
    }

    /**
     * Creates the page on first use, so a caller never gets null. A HashMap allows no concurrent
     * changes, so access is synchronized.
     */
    public synchronized HeatmapPage getPage(String key) {
        HeatmapPage page = pages.get(key);
        if (page == null) {
            page = new HeatmapPage();
            pages.put(key, page);
        }
        return page;
    }
}
