// Stand-in for Google Play services Maps (com.google.android.gms.maps.CameraUpdate); see the README.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/** A camera move, made by CameraUpdateFactory and applied by GoogleMap.moveCamera / animateCamera. */
public final class CameraUpdate {

    private final LatLng mTarget;
    private final float mZoom;

    /** A NaN zoom keeps the current zoom. */
    CameraUpdate(LatLng target, float zoom) {
        mTarget = target;
        mZoom = zoom;
    }

    CameraPosition apply(CameraPosition current) {
        return CameraPosition.fromLatLngZoom(mTarget, Float.isNaN(mZoom) ? current.zoom : mZoom);
    }
}
