/*
 * Lets the user pick a point on a map and hands it back, either as an activity result or by
 * opening ScannerActivity. onCreate reads the extras and requests the map asynchronously, and
 * everything that touches the map waits for onMapReady, including wiring the set-position button.
 * The marker starts at a LatLng passed under EXTRA_LAT_LNG or, failing that, at the last known
 * device location. Save moves the marker to the camera centre before leaving. A shared
 * camera-animation callback shows a hint toast when an animation finishes, if the caller named a
 * source fragment.
 */
package com.pritaro.activity;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.pritaro.R;
import com.pritaro.manager.MapManager;
import com.pritaro.utils.ActivityAnimationHelper;
import com.pritaro.utils.AnalitycUtils;
import com.pritaro.utils.LocationUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.uxcam.UXCam;

import java.lang.ref.WeakReference;

public class SetLocationActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Used in both directions: a caller may put a starting LatLng under this key, and setResult
     * puts the chosen LatLng under it in the returned intent.
     */
    public static final String EXTRA_LAT_LNG = "lat_lng_object";
    private static final String EXTRA_IS_SCANNER = "bool_extra";
    private static final String EXTRA_FRAGMENT = "extra_fragment";
    private ImageView ivSetPosition;
    private GoogleMap mGoogleMap;
    /**
     * Chooses what Save does: false, the default when the extra is missing, returns a result; true
     * starts ScannerActivity.
     */
    private boolean mIsScanner;
    /**
     * Forwarded to ScannerActivity; when it is non-null it also makes the hint toast appear after
     * a camera animation finishes.
     */
    private String mFromFragment;
    private Marker mMarker;

    /**
     * Last device location delivered by the my-location listener; filled from LocationUtil when
     * still null.
     */
    private Location mCurrentocation;
    /**
     * One callback instance serves every camera animation. It holds the activity only weakly, so a
     * pending animation does not keep a finished activity reachable.
     */
    private final CustomCancelableCallback mCustomCancelableCallback = new CustomCancelableCallback(this);

    /**
     * The start position is not set here, so a caller that wants one adds EXTRA_LAT_LNG to the
     * returned intent itself.
     */
    public static Intent newIntent(Context _context, String _fromFragment, boolean _isScanner) {
        Intent intent = new Intent(_context, SetLocationActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(EXTRA_IS_SCANNER, _isScanner);
        intent.putExtra(EXTRA_FRAGMENT, _fromFragment);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_location);
        AnalitycUtils.contentViewEvent("SetLocation", this);
        checkExtra();
        setUpActionBar();
        initGoogleMap();
    }

    private void checkExtra() {
        mIsScanner = getIntent().getBooleanExtra(EXTRA_IS_SCANNER, false);
        mFromFragment = getIntent().getStringExtra(EXTRA_FRAGMENT);
    }

    private void initToastIfNeeded() {
        if (mFromFragment != null) {
            Toast toast = Toast.makeText(this, R.string.scanner_set_location_toast, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    @Override
    public final int getContainerId() {
        return 0;
    }

    private void setUpActionBar() {
        initActionBar();
        setActionBarMenuButtonListener(this);
        setActionBarActionListener(this);
        setActionButtonBackground(android.R.color.transparent);
        setActionBarBackButtonEnable(true);
        setActionBarTitle(getString(R.string.set_location));
        setActionButtonTitle(getString(R.string.save));
    }

    /**
     * The map arrives asynchronously, so the button, listeners and marker are only set up in
     * onMapReady. Until then mGoogleMap stays null and the Save branch skips its work.
     */
    private void initGoogleMap() {
        final SupportMapFragment mapFragment = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map));
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                UXCam.setGoogleMapFragment(mapFragment);
                mGoogleMap = googleMap;
                // findUI must run before initListeners, which dereferences ivSetPosition.
                findUI();
                initListeners();
                checkExtras();
            }
        });
    }

    private void findUI() {
        ivSetPosition = (ImageView) findViewById(R.id.ivSetPosition_ACL);
    }

    private void initListeners() {
        ivSetPosition.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.ivSetPosition_ACL:
                onClickSetPosition();
                break;
            case R.id.action_bar_menu_imageView:
                onBackPressed();
                break;
            case R.id.action_bar_action_textView:
                // Save first moves the marker to the camera centre, so the saved point is what the
                // user sees even if they never tapped the set-position button. Like that button,
                // it does nothing until the map has loaded.
                if (getmGoogleMap() != null) {
                    onClickSetPosition();
                    doneClicked();
                }
                break;

            default:
                break;
        }
    }

    private void doneClicked() {
        if (!mIsScanner) {
            setResult();
        } else {
            startScannerActivity();
        }
    }

    private void startScannerActivity() {
        // Relies on mMarker having been set in checkExtras. The chosen position goes to the
        // scanner, and this screen closes without returning a result.
        startActivity(ScannerActivity.newIntent(this, mFromFragment, mMarker.getPosition()));
        finish();
    }

    private void setResult() {
        // The result travels in this activity's own launch intent, so any extras the caller sent
        // come back along with the position.
        getIntent().putExtra(EXTRA_LAT_LNG, mMarker.getPosition());

        setResult(RESULT_OK, getIntent());
        finish();
        finishActivityWithAnimation();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finishActivityWithAnimation();
    }

    private void openActivityWithAnimation() {
        ActivityAnimationHelper.openActivityWithAnimation(this);
    }

    private void finishActivityWithAnimation() {
        ActivityAnimationHelper.finishActivityWithAnimation(this);
    }

    private void onClickSetPosition() {
        // Get the location of the camera to the CameraPosition instance.
        LatLng target = getmGoogleMap().getCameraPosition().target;
        // Moves the existing marker rather than adding another, so the map keeps a single marker.
        mMarker.setPosition(target);
    }

    private void checkExtras() {

        // A LatLng supplied by the caller wins; otherwise the device location is used. Both
        // branches zoom to ZOOM_LEVEL_BUILDINGS.
        LatLng latlng = getIntent().getParcelableExtra(EXTRA_LAT_LNG);
        if (latlng != null) {
            mMarker = setMark(getmGoogleMap(), latlng, MapManager.ZOOM_LEVEL_BUILDINGS);
        } else {
            goToLastKnownLocation(MapManager.ZOOM_LEVEL_BUILDINGS);
        }

        // The my-location listener is registered only here, after the marker is placed. On first
        // load mCurrentocation is therefore still null, and getLastKnownLocation falls back to
        // LocationUtil.
        setMapSettings();

    }

    private void setMapSettings() {

        getmGoogleMap().setMyLocationEnabled(true);
        // The my-location dot is shown, but its built-in button and the zoom controls are hidden.
        getmGoogleMap().getUiSettings().setMyLocationButtonEnabled(false);
        getmGoogleMap().getUiSettings().setZoomControlsEnabled(false);
        getmGoogleMap().setMapType(GoogleMap.MAP_TYPE_NORMAL);

        getmGoogleMap().setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(Location _location) {
                mCurrentocation = _location;
            }
        });
    }

    private void goToLastKnownLocation(int _zoom) {

        Location location = getLastKnownLocation();
        LatLng coordinate = new LatLng(location.getLatitude(), location.getLongitude());
        // setMark already animates to this point at ZOOM_LEVEL_BUILDINGS. The animateCamera below
        // replaces that animation with one at _zoom, which checkExtras also passes as
        // ZOOM_LEVEL_BUILDINGS.
        mMarker = setMark(getmGoogleMap(), coordinate, MapManager.ZOOM_LEVEL_BUILDINGS);
        CameraUpdate yourLocation = CameraUpdateFactory.newLatLngZoom(coordinate, _zoom);
        getmGoogleMap().animateCamera(yourLocation, mCustomCancelableCallback);
    }

    private Location getLastKnownLocation() {
        // Returns the cached fix if the listener has delivered one; otherwise asks LocationUtil
        // and caches its answer.
        if (mCurrentocation == null) {
            mCurrentocation = LocationUtil.getLastKnownLocation(getApplicationContext());
        }
        return mCurrentocation;
    }

    public GoogleMap getmGoogleMap() {
        return mGoogleMap;
    }

    /**
     * Returns null for a null position without touching the map. Otherwise it sets the position on
     * the shared MapManager red-marker options, adds the marker and animates the camera there with
     * the shared callback.
     */
    private Marker setMark(GoogleMap _map, LatLng _latlng, int _zoom) {

        Marker marker = null;
        if (_latlng == null) {
            return marker;
        } else {
            marker = _map.addMarker(MapManager.MARKER_OPTIONS_RED.position(_latlng));

            CameraUpdate yourLocation = CameraUpdateFactory.newLatLngZoom(_latlng,_zoom);
            _map.animateCamera(yourLocation,mCustomCancelableCallback);
        }
        return marker;
    }

    private static class CustomCancelableCallback implements GoogleMap.CancelableCallback {

        private final WeakReference<SetLocationActivity> mSetLocationActivityWeakReference;

        public CustomCancelableCallback(SetLocationActivity activity) {
            mSetLocationActivityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void onFinish() {
            final SetLocationActivity activity = mSetLocationActivityWeakReference.get();
            if (activity != null) {
                activity.initToastIfNeeded();
            }
        }

        @Override
        public void onCancel() {
        }
    }


}
