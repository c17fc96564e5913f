/*
 * Adds a marker to a GoogleMap and animates the camera to it at a given zoom, using one shared
 * marker style.
 */
package com.pritaro.manager;

import com.pritaro.R;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class MapManager {

	/**
	 * The anchor 0.5, 0.902 centres the icon horizontally and puts the map point near the bottom
	 * of the image.
	 */
	public static final MarkerOptions MARKER_OPTIONS_RED = new MarkerOptions()
			.icon(BitmapDescriptorFactory
					.fromResource(R.drawable.marker_little_things))
			.anchor(0.5f, 0.902f);

	public static final int ZOOM_LEVEL_CITY = 7;
	public static final int ZOOM_LEVEL_BUILDINGS = 14;

	public static Marker setMark(GoogleMap map, LatLng latlng) {
		return setMark(map, latlng, ZOOM_LEVEL_BUILDINGS);
	}

	public static Marker setMark(GoogleMap map, LatLng latlng, int zoom) {

		// A null position adds nothing, leaves the camera where it was and returns null.
		if (latlng == null) {
			return null;
		}

		// position() sets the coordinate on the shared static options and returns that same
		// object, which addMarker then reads.
		Marker marker = map.addMarker(MARKER_OPTIONS_RED.position(latlng));
		CameraUpdate yourLocation = CameraUpdateFactory.newLatLngZoom(latlng,
				zoom);
		map.animateCamera(yourLocation);
		return marker;
	}
}
