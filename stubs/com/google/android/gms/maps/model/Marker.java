// Stand-in for Google Play services Maps (com.google.android.gms.maps.model.Marker); see the README.
package com.google.android.gms.maps.model;

/** A marker that a map holds, made by GoogleMap.addMarker. */
public final class Marker {

    /** Stand-in only: the map side of a marker. */
    public interface Host {
        void onMarkerChanged(Marker marker);

        void removeMarker(Marker marker);

        void showInfoWindow(Marker marker);

        void hideInfoWindow(Marker marker);

        boolean isInfoWindowShown(Marker marker);
    }

    private final Host mHost;
    private final String mId;
    /**
     * Fixed for the marker's life; the real Marker can change them with setIcon and setAnchor.
     */
    private final BitmapDescriptor mIcon;
    private final float mAnchorU;
    private final float mAnchorV;
    private LatLng mPosition;

    /** Stand-in only: markers come from GoogleMap.addMarker. */
    public Marker(Host host, String id, MarkerOptions options) {
        mHost = host;
        mId = id;
        mPosition = options.getPosition();
        mIcon = options.getIcon();
        mAnchorU = options.getAnchorU();
        mAnchorV = options.getAnchorV();
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setPosition(LatLng position) {
        mPosition = position;
        mHost.onMarkerChanged(this);
    }

    public void remove() {
        mHost.removeMarker(this);
    }

    public void showInfoWindow() {
        mHost.showInfoWindow(this);
    }

    public void hideInfoWindow() {
        mHost.hideInfoWindow(this);
    }

    public boolean isInfoWindowShown() {
        return mHost.isInfoWindowShown(this);
    }

    /** Stand-in only: the icon, null for the default pin. */
    public BitmapDescriptor getIcon() {
        return mIcon;
    }

    /** Stand-in only. */
    public float getAnchorU() {
        return mAnchorU;
    }

    /** Stand-in only. */
    public float getAnchorV() {
        return mAnchorV;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Marker && mId.equals(((Marker) o).mId);
    }

    @Override
    public int hashCode() {
        return mId.hashCode();
    }
}
