// Stand-in for Google Play services Maps (com.google.android.gms.maps.model.MarkerOptions); see the README.
package com.google.android.gms.maps.model;

/** What a new marker looks like: position, icon (null draws the default pin) and the icon's anchor point. */
public final class MarkerOptions {

    /**
     * No title or snippet here, which the real options carry.
     */
    private LatLng mPosition;
    private BitmapDescriptor mIcon;
    private float mAnchorU = 0.5f;
    private float mAnchorV = 1.0f;

    public MarkerOptions() {
    }

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        mIcon = icon;
        return this;
    }

    /** u and v are fractions of the icon's width and height, from its top left corner. */
    public MarkerOptions anchor(float u, float v) {
        mAnchorU = u;
        mAnchorV = v;
        return this;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public BitmapDescriptor getIcon() {
        return mIcon;
    }

    public float getAnchorU() {
        return mAnchorU;
    }

    public float getAnchorV() {
        return mAnchorV;
    }
}
