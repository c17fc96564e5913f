/*
 * Shows a full-screen map with the zoom buttons hidden, and once the map is ready it marks the
 * point passed in the intent. Back, from the system or from the action bar menu image, finishes
 * the screen through the animation helper.
 */
package com.pritaro.activity;

import android.os.Bundle;
import android.view.View;

import com.pritaro.R;
import com.pritaro.manager.MapManager;
import com.pritaro.utils.ActivityAnimationHelper;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.uxcam.UXCam;

/**
 * Shows the place passed under EXTRA_LAT_LNG on a full-screen map with a marker; the read-only
 * sibling of SetLocationActivity.
 */
public class MapFullViewActivity extends BaseActivity implements View.OnClickListener {

    public static final String EXTRA_LAT_LNG = "lat_lng_object";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_full_view);
        setUpActionBar();
        initGoogleMap();
    }

    @Override
    public final int getContainerId() {
        return 0;
    }

    private void setUpActionBar() {
        initActionBar();
        setActionBarMenuButtonListener(this);
        setActionBarBackButtonEnable(true);
        setActionButtonVisible(false);
        setActionBarTitle(getString(R.string.map));
    }

    private void initGoogleMap() {
        final SupportMapFragment mapFragment = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map));
        // getMapAsync calls back on the main thread once the map exists, so the marker and
        // settings are applied only then.
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                UXCam.setGoogleMapFragment(mapFragment);
                googleMap.getUiSettings().setZoomControlsEnabled(false);
                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                // A missing point leaves the map without a marker where it is.
                LatLng latLng = getIntent().getParcelableExtra(EXTRA_LAT_LNG);
                MapManager.setMark(googleMap, latLng);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_bar_menu_imageView:
                onBackPressed();
                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity; the helper then runs the closing transition.
        super.onBackPressed();
        ActivityAnimationHelper.finishActivityWithAnimation(this);
    }
}
