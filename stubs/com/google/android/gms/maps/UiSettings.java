// Stand-in for Google Play services Maps (com.google.android.gms.maps.UiSettings); see the README.
package com.google.android.gms.maps;

/** The map's controls: the my-location button is a button of the map view; no zoom controls are drawn. */
public final class UiSettings {

    private final GoogleMap mMap;
    private boolean mMyLocationButtonEnabled = true;

    UiSettings(GoogleMap map) {
        mMap = map;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        mMyLocationButtonEnabled = enabled;
        mMap.updateMyLocationButton();
    }

    public boolean isMyLocationButtonEnabled() {
        return mMyLocationButtonEnabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        // the stand-in has no zoom controls to show or hide
    }
}
