/*
 * Holds map marker icons as static BitmapDescriptors built from drawable resources, and scales a
 * group member's bitmap into a marker icon. The constants are created when the class is first
 * loaded, so BitmapDescriptorFactory must be usable by then; with the Maps SDK this means maps
 * have been initialized first. POI_0 reuses the drawable of LITTLE_THINGS, and POI_13 reuses the
 * group fallback pin.
 */
package com.pritaro.map;

import android.content.Context;
import android.graphics.Bitmap;

import com.pritaro.R;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

public class MapIconMaker {

	public static final BitmapDescriptor MARKER_OPTIONS_PERSON = BitmapDescriptorFactory
			.fromResource(R.drawable.marker_person);
	public static final BitmapDescriptor MARKER_OPTIONS_PET = BitmapDescriptorFactory
			.fromResource(R.drawable.marker_pet);
	public static final BitmapDescriptor MARKER_OPTIONS_VEHICLE = BitmapDescriptorFactory
			.fromResource(R.drawable.marker_vehicle);
	public static final BitmapDescriptor MARKER_OPTIONS_LITTLE_THINGS = BitmapDescriptorFactory
			.fromResource(R.drawable.marker_little_things);
	public static final BitmapDescriptor MARKER_OPTIONS_FLPOI = BitmapDescriptorFactory
			.fromResource(R.drawable.marker_location_pin);

	public static final BitmapDescriptor MARKER_OPTIONS_POI_0 = BitmapDescriptorFactory
			.fromResource(R.drawable.marker_little_things);
	public static final BitmapDescriptor MARKER_OPTIONS_POI_1 = BitmapDescriptorFactory
			.fromResource(R.drawable.ic_building_marker);
	public static final BitmapDescriptor MARKER_OPTIONS_POI_2 = BitmapDescriptorFactory
			.fromResource(R.drawable.ic_police_marker);
	public static final BitmapDescriptor MARKER_OPTIONS_POI_3 = BitmapDescriptorFactory
			.fromResource(R.drawable.ic_doctor_marker);
	public static final BitmapDescriptor MARKER_OPTIONS_POI_4 = BitmapDescriptorFactory
			.fromResource(R.drawable.ic_bicycle_marker);
	public static final BitmapDescriptor MARKER_OPTIONS_POI_5 = BitmapDescriptorFactory
			.fromResource(R.drawable.ic_motorcycle_marker);
	public static final BitmapDescriptor MARKER_OPTIONS_POI_6 = BitmapDescriptorFactory
			.fromResource(R.drawable.ic_dog_marker);
	public static final BitmapDescriptor MARKER_OPTIONS_POI_7 = BitmapDescriptorFactory
			.fromResource(R.drawable.ic_horse_marker);
	public static final BitmapDescriptor MARKER_OPTIONS_POI_8 = BitmapDescriptorFactory
			.fromResource(R.drawable.ic_house_marker);
	public static final BitmapDescriptor MARKER_OPTIONS_POI_9 = BitmapDescriptorFactory
			.fromResource(R.drawable.ic_lion_marker);
	public static final BitmapDescriptor MARKER_OPTIONS_POI_10 = BitmapDescriptorFactory
			.fromResource(R.drawable.ic_airport_marker);
	public static final BitmapDescriptor MARKER_OPTIONS_POI_11 = BitmapDescriptorFactory
			.fromResource(R.drawable.ic_train_marker);
	public static final BitmapDescriptor MARKER_OPTIONS_POI_12 = BitmapDescriptorFactory
			.fromResource(R.drawable.ic_budka_marker);
	public static final BitmapDescriptor MARKER_OPTIONS_POI_13 = BitmapDescriptorFactory
			.fromResource(R.drawable.ic_group_member_poi);

	/**
	 * Without a bitmap, the fixed group member drawable is used. Otherwise the bitmap is scaled to
	 * the group_marker_size width and to a height that keeps its aspect ratio. For a 200x100
	 * bitmap and a 60-pixel width, the height is 100*60/200 = 30. Integer division rounds down, so
	 * a 101-pixel height gives 30, not 30.3.
	 */
	public static BitmapDescriptor getGroupPin(Bitmap bitmap, Context c) {
		BitmapDescriptor mapIcon = null;
		if (bitmap == null) {
			mapIcon = BitmapDescriptorFactory
					.fromResource(R.drawable.ic_group_member_poi);
		} else {
			Integer widthInPixels = c.getResources().getDimensionPixelSize(
					R.dimen.group_marker_size);
			Integer heightInPixels = bitmap.getHeight() * widthInPixels
					/ bitmap.getWidth();

			// The false flag selects unfiltered scaling, which is faster but can look more jagged
			// than filtered scaling.
			mapIcon = BitmapDescriptorFactory.fromBitmap(Bitmap
					.createScaledBitmap(bitmap, widthInPixels, heightInPixels, false));
		}
		return mapIcon;
	}

}
