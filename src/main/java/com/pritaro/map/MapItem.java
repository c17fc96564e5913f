/*
 * Represents one marker for the maps clustering library. The clusterer reads its position through
 * getPosition, and an optional icon and a POI flag travel with it.
 */
package com.pritaro.map;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

public class MapItem implements ClusterItem {



	private int id;
	private LatLng latLng;
	private boolean isPOI = false;

	public boolean isPOI() {
		return isPOI;
	}

	public void setIsPOI(boolean isPOI) {
		this.isPOI = isPOI;
	}

	BitmapDescriptor bitmapDescrictor;

	public MapItem(LatLng latLng) {
		this.latLng = latLng;
	}
	
	public MapItem(LatLng latLng, BitmapDescriptor bitmapDescriptor) {
		this.latLng = latLng;
		this.bitmapDescrictor = bitmapDescriptor;
	}

	@Override
	public LatLng getPosition() {
		return latLng;
	}

	public BitmapDescriptor getBitmapDescriptor() {
		return bitmapDescrictor;
	}

	public void setBitmapDescriptor(BitmapDescriptor bitmapDescrictor) {
		this.bitmapDescrictor = bitmapDescrictor;
	}

	/**
	 * Two items are equal when they are the same class at the same LatLng. The icon and POI flag
	 * are ignored, so two items with different icons at one point compare equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		MapItem mapItem = (MapItem) o;

		return mapItem.getPosition().equals(latLng);

	}

}
