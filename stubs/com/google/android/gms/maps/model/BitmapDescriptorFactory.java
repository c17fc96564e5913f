// Stand-in for Google Play services Maps (com.google.android.gms.maps.model.BitmapDescriptorFactory); see the README.
package com.google.android.gms.maps.model;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Makes marker images. As with the real factory, it works only once MapsInitializer.initialize ran
 * or a map view was made.
 */
public final class BitmapDescriptorFactory {

    private static Context sContext;

    private BitmapDescriptorFactory() {
    }

    /** Stand-in only: called by MapsInitializer. */
    public static void init(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(context(), resourceId, null);
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        context();
        return new BitmapDescriptor(null, 0, image);
    }

    private static Context context() {
        if (sContext == null) {
            throw new NullPointerException("IBitmapDescriptorFactory is not initialized");
        }
        return sContext;
    }
}
