// Stand-in for Google Play services Maps (com.google.android.gms.maps.MapsInitializer); see the README.
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;

/** Readies the maps classes (the marker image factory) before a map view exists. */
public final class MapsInitializer {

    private MapsInitializer() {
    }

    /** Returns 0, the services' code for success. */
    public static synchronized int initialize(Context context) {
        BitmapDescriptorFactory.init(context);
        // Never fails here, unlike the real call, which can return an error code.
        return 0;
    }
}
