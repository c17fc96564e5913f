// Stand-in for Google Play services Maps (com.google.android.gms.maps.GoogleMap); see the README.
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The map of a MapView: it keeps the markers, the camera, the listeners, the info window and the
 * device's location. Camera animations and listener calls come later on the main looper, as with
 * the real map. No tiles: the view draws a plain ground with the markers on it.
 */
public class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;

    /**
     * The zoom range here is fixed at 2 to 21. The real map's maximum zoom varies with the
     * camera's location and the map type.
     */
    private static final float MIN_ZOOM = 2.0f;
    private static final float MAX_ZOOM = 21.0f;

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final MapView mView;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final UiSettings mUiSettings = new UiSettings(this);
    private final List<Marker> mMarkers = new ArrayList<>();
    private final MarkerHost mMarkerHost = new MarkerHost();
    private int mNextMarkerId;
    private CameraPosition mCamera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), MIN_ZOOM);

    private OnMapClickListener mMapClickListener;
    private OnMarkerClickListener mMarkerClickListener;
    private OnInfoWindowClickListener mInfoWindowClickListener;
    private InfoWindowAdapter mInfoWindowAdapter;
    private OnCameraChangeListener mCameraChangeListener;
    private OnMyLocationChangeListener mMyLocationChangeListener;
    private OnMyLocationButtonClickListener mMyLocationButtonClickListener;

    private Marker mInfoWindowMarker;
    private View mInfoWindow;

    private boolean mMyLocationEnabled;
    private boolean mResumed;
    private boolean mTracking;
    private Location mMyLocation;

    private Animation mAnimation;
    private boolean mCameraChangePosted;
    private final Runnable mCameraChangeRunnable = new Runnable() {
        @Override
        public void run() {
            mCameraChangePosted = false;
            if (mCameraChangeListener != null) {
                mCameraChangeListener.onCameraChange(mCamera);
            }
        }
    };

    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            onMyLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    GoogleMap(MapView view) {
        mView = view;
    }

    // ---- markers and info window

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(mMarkerHost, "m" + mNextMarkerId++, options);
        mMarkers.add(marker);
        mView.invalidate();
        return marker;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mMarkerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mInfoWindowClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mMapClickListener = listener;
    }

    List<Marker> getMarkers() {
        return mMarkers;
    }

    Marker getInfoWindowMarker() {
        return mInfoWindowMarker;
    }

    View getInfoWindow() {
        return mInfoWindow;
    }

    private class MarkerHost implements Marker.Host {
        @Override
        public void onMarkerChanged(Marker marker) {
            mView.invalidate();
        }

        @Override
        public void removeMarker(Marker marker) {
            if (marker.equals(mInfoWindowMarker)) {
                hideInfoWindow(marker);
            }
            mMarkers.remove(marker);
            mView.invalidate();
        }

        /**
         * The adapter's window, else its contents in a plain frame; with neither (and, in the
         * stand-in, no marker title to fall back on) no window is shown.
         */
        @Override
        public void showInfoWindow(Marker marker) {
            if (mInfoWindowMarker != null) {
                hideInfoWindow(mInfoWindowMarker);
            }
            View window = null;
            if (mInfoWindowAdapter != null) {
                window = mInfoWindowAdapter.getInfoWindow(marker);
                if (window == null) {
                    View contents = mInfoWindowAdapter.getInfoContents(marker);
                    if (contents != null) {
                        FrameLayout frame = new FrameLayout(mView.getContext());
                        frame.setBackgroundColor(0xFFFFFFFF);
                        int padding = (int) (8 * mView.getResources().getDisplayMetrics().density);
                        frame.setPadding(padding, padding, padding, padding);
                        frame.addView(contents, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
                        window = frame;
                    }
                }
            }
            if (window != null) {
                int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                window.measure(unspecified, unspecified);
                window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
                mInfoWindowMarker = marker;
                mInfoWindow = window;
            }
            mView.invalidate();
        }

        @Override
        public void hideInfoWindow(Marker marker) {
            if (marker.equals(mInfoWindowMarker)) {
                mInfoWindowMarker = null;
                mInfoWindow = null;
                mView.invalidate();
            }
        }

        @Override
        public boolean isInfoWindowShown(Marker marker) {
            return marker.equals(mInfoWindowMarker);
        }
    }

    // ---- camera

    public final CameraPosition getCameraPosition() {
        return mCamera;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mCameraChangeListener = listener;
    }

    public void moveCamera(CameraUpdate update) {
        cancelAnimation();
        setCamera(update.apply(mCamera));
        postCameraChange();
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, null);
    }

    /**
     * The move happens on the main looper; a later camera move or a drag before it cancels it
     * (onCancel), else the camera listener hears of it, then onFinish.
     */
    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        cancelAnimation();
        mAnimation = new Animation(update, callback);
        // The real map moves the camera smoothly over a period of time. Here the whole move lands
        // in one posted step, so the camera listener never hears an intermediate position.
        mHandler.post(mAnimation);
    }

    public Projection getProjection() {
        return new Projection(mCamera, mView.viewportWidth(), mView.viewportHeight(),
                mView.getResources().getDisplayMetrics().density);
    }

    private void setCamera(CameraPosition position) {
        // Only the target and zoom survive each move, so bearing and tilt are always dropped. The
        // real map keeps its bearing and tilt across a camera move unless the update changes them.
        mCamera = CameraPosition.fromLatLngZoom(position.target,
                Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, position.zoom)));
        mView.invalidate();
    }

    private void postCameraChange() {
        if (!mCameraChangePosted) {
            mCameraChangePosted = true;
            mHandler.post(mCameraChangeRunnable);
        }
    }

    private void cancelAnimation() {
        Animation animation = mAnimation;
        if (animation != null) {
            mAnimation = null;
            mHandler.removeCallbacks(animation);
            if (animation.mCallback != null) {
                animation.mCallback.onCancel();
            }
        }
    }

    private class Animation implements Runnable {
        private final CameraUpdate mUpdate;
        private final CancelableCallback mCallback;

        Animation(CameraUpdate update, CancelableCallback callback) {
            mUpdate = update;
            mCallback = callback;
        }

        @Override
        public void run() {
            if (mAnimation != this) {
                return;
            }
            mAnimation = null;
            setCamera(mUpdate.apply(mCamera));
            mHandler.removeCallbacks(mCameraChangeRunnable);
            mCameraChangeRunnable.run();
            if (mCallback != null) {
                mCallback.onFinish();
            }
        }
    }

    // ---- settings

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    /**
     * The type argument is ignored. The real map switches its tiles between none, normal,
     * satellite, terrain and hybrid.
     */
    public void setMapType(int type) {
        // the stand-in draws one plain ground for every type
    }

    // ---- my location

    /** Needs a location permission, as the real map does; the dot follows the device's location providers. */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled) {
            Context context = mView.getContext();
            if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
            }
        }
        mMyLocationEnabled = enabled;
        updateTracking();
        updateMyLocationButton();
    }

    /** The last fix of the my-location layer; null while it is off or has no fix yet. */
    public Location getMyLocation() {
        return mMyLocationEnabled ? mMyLocation : null;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        mMyLocationChangeListener = listener;
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        mMyLocationButtonClickListener = listener;
    }

    void updateMyLocationButton() {
        mView.setMyLocationButtonVisible(mMyLocationEnabled && mUiSettings.isMyLocationButtonEnabled());
    }

    private void updateTracking() {
        boolean track = mMyLocationEnabled && mResumed;
        if (track == mTracking) {
            return;
        }
        mTracking = track;
        LocationManager manager = (LocationManager) mView.getContext().getSystemService(Context.LOCATION_SERVICE);
        if (!track) {
            manager.removeUpdates(mLocationListener);
            return;
        }
        Location best = null;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                manager.requestLocationUpdates(provider, 0, 0, mLocationListener, Looper.getMainLooper());
                Location last = manager.getLastKnownLocation(provider);
                if (last != null && (best == null || last.getTime() > best.getTime())) {
                    best = last;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // a provider this device lacks or that the granted permission does not cover
            }
        }
        if (best != null && mMyLocation == null) {
            final Location first = best;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mTracking && mMyLocation == null) {
                        onMyLocation(first);
                    }
                }
            });
        }
    }

    private void onMyLocation(Location location) {
        mMyLocation = location;
        mView.invalidate();
        if (mMyLocationChangeListener != null) {
            mMyLocationChangeListener.onMyLocationChange(location);
        }
    }

    // ---- from the view: lifecycle and gestures

    void onResume() {
        mResumed = true;
        updateTracking();
    }

    void onPause() {
        mResumed = false;
        updateTracking();
    }

    void onDestroy() {
        onPause();
        cancelAnimation();
        mHandler.removeCallbacks(mCameraChangeRunnable);
        mCameraChangePosted = false;
    }

    /** A tap: the info window first, then the topmost marker under the finger, else the map. */
    void onTap(int x, int y) {
        if (mInfoWindowMarker != null && mView.infoWindowRect().contains(x, y)) {
            if (mInfoWindowClickListener != null) {
                mInfoWindowClickListener.onInfoWindowClick(mInfoWindowMarker);
            }
            return;
        }
        for (int i = mMarkers.size() - 1; i >= 0; i--) {
            Marker marker = mMarkers.get(i);
            if (mView.markerRect(marker).contains(x, y)) {
                onMarkerTap(marker);
                return;
            }
        }
        if (mInfoWindowMarker != null) {
            mMarkerHost.hideInfoWindow(mInfoWindowMarker);
        }
        if (mMapClickListener != null) {
            mMapClickListener.onMapClick(getProjection().fromScreenLocation(new Point(x, y)));
        }
    }

    /** Unless the listener takes the click, the map centres on the marker and shows its info window. */
    private void onMarkerTap(Marker marker) {
        if (mMarkerClickListener != null && mMarkerClickListener.onMarkerClick(marker)) {
            return;
        }
        animateCamera(new CameraUpdate(marker.getPosition(), Float.NaN));
        marker.showInfoWindow();
    }

    /** Unless the listener takes the click, the map centres on the device's location. */
    void onMyLocationButtonTap() {
        if (mMyLocationButtonClickListener != null && mMyLocationButtonClickListener.onMyLocationButtonClick()) {
            return;
        }
        Location location = getMyLocation();
        if (location != null) {
            animateCamera(new CameraUpdate(new LatLng(location.getLatitude(), location.getLongitude()), Float.NaN));
        }
    }

    /** A drag by dx, dy pixels moves the ground with the finger. */
    void onDrag(float dx, float dy) {
        // A drag here only pans. The real map's gestures can also zoom, rotate and tilt the
        // camera.
        cancelAnimation();
        Projection projection = getProjection();
        setCamera(CameraPosition.fromLatLngZoom(projection.fromScreen(mView.viewportWidth() / 2.0 - dx,
                mView.viewportHeight() / 2.0 - dy), mCamera.zoom));
    }

    void onDragEnd() {
        // The ground stops where the finger lifts, and the camera listener is told once. The real
        // map can keep the ground moving with a fling after release.
        postCameraChange();
    }
}
