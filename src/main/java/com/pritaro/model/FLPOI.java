/*
 * Read-only view of a point-of-interest Parse object: name, address, email, publish flag, location
 * and marker category.
 */
package com.pritaro.model;

import com.google.android.gms.maps.model.LatLng;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;

public class FLPOI {

	private  ParseObject mParseObject =  null;
	
	public FLPOI(ParseObject _parseObject) {
		this.mParseObject = _parseObject;
	}
	
	public String getAddress() {
		return this.mParseObject.getString("address");
	}
	
	public String getEmail() {
		return this.mParseObject.getString("email");
	}
	
	public boolean isPusblished() {
		return this.mParseObject.getBoolean("isPublished");
	}
	
	/**
	 * Returns null, not a zero coordinate, when the object has no location.
	 */
	public LatLng getLocationLatLng() {
		ParseGeoPoint parseLocation = this.mParseObject.getParseGeoPoint("location");
		if (parseLocation != null) {
			LatLng position = new LatLng(parseLocation.getLatitude(),
					parseLocation.getLongitude());
			return position;
		}
		return null;
	}
	
	public String getName() {
		return this.mParseObject.getString("name");
	}
	
	/**
	 * Parse getInt yields 0 when the marker field is missing.
	 */
	public int getMarkerCategory() {
		return this.mParseObject.getInt("marker");
	}
}
