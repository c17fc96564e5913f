package com.pritaro.utils.io;

import android.content.Context;

/**
 * Holds the one ImageLoader of the process.
 */
public abstract class ImageLoaderProvider {

    private static ImageLoader sImageLoader;

    public static synchronized ImageLoader getInstance(Context _context) {
        if (sImageLoader == null) {
            sImageLoader = new ImageLoader(_context.getApplicationContext());
        }
        return sImageLoader;
    }
}
