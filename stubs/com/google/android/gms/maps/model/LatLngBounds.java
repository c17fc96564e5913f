// Stand-in for Google Play services Maps (com.google.android.gms.maps.model.LatLngBounds); see the README.
package com.google.android.gms.maps.model;

/** A box between two corners; it crosses the 180th meridian when southwest.longitude > northeast.longitude. */
public final class LatLngBounds {

    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        // The real constructor throws when southwest lies north of northeast.
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public boolean contains(LatLng point) {
        if (point.latitude < southwest.latitude || point.latitude > northeast.latitude) {
            return false;
        }
        if (southwest.longitude <= northeast.longitude) {
            return southwest.longitude <= point.longitude && point.longitude <= northeast.longitude;
        }
        return southwest.longitude <= point.longitude || point.longitude <= northeast.longitude;
    }
}
