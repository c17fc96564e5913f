/*
 * Carries search filter settings between Android components as a Parcelable: selected filter ids,
 * current position, radius, and vehicle and pet fields. writeToParcel and the private Parcel
 * constructor must handle the fields in exactly the same order, because a Parcel is read back by
 * position. The two isMissing checks tell whether a vehicle or pet search has any identifying
 * field.
 */
package com.pritaro.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public class FilterParams implements Parcelable {

	ArrayList<Integer> filterList;
	LatLng currentPossition;
	int radius;
	public static final int INVALID_RADIUS=-1;
	
	public FilterParams() {
		
	}
	
	public LatLng getCurrentPossition() {
		return currentPossition;
	}

	public void setCurrentPossition(LatLng currentPossition) {
		this.currentPossition = currentPossition;
	}

	public ArrayList<Integer> getFilterList() {
		return filterList;
	}
	
	public void setFilterList(ArrayList<Integer> filterList) {
		this.filterList = filterList;
	}
	
	public int getRadius() {
		return radius;
	}
	
	public void setRadius(int radius) {
		this.radius = radius;
	}
	
	/**
	 * Android uses this to rebuild instances from a Parcel; createFromParcel delegates to the
	 * private constructor.
	 */
	public static final Parcelable.Creator<FilterParams> CREATOR = new Parcelable.Creator<FilterParams>() {
		public FilterParams createFromParcel(Parcel input) {
			return new FilterParams(input);
		}

		public FilterParams[] newArray(int size) {
			return new FilterParams[size];
		}
	};
	
	/**
	 * The read order here must match the write order in writeToParcel. A new field has to be
	 * inserted at the same position in both.
	 */
	private FilterParams(Parcel in) {
		// The list goes through Java serialization, so a null list is written and read back as
		// null; the cast is unchecked.
		filterList = (ArrayList<Integer>) in.readSerializable();
		// The LatLng class loader is passed so the Maps Parcelable type can be found during
		// unmarshalling.
		currentPossition = in.readParcelable(LatLng.class.getClassLoader());
		radius = in.readInt();

		// Vehicle params
		mManufacturer = in.readString();
		mModel = in.readString();

		// Pet params
		mBreed1 = in.readString();
		mBreed2 = in.readString();
		mGender = in.readString();
		mChip = in.readString();
		mName = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeSerializable(filterList);
		// flags are passed through to the nested LatLng write.
		dest.writeParcelable(currentPossition, flags);
		dest.writeInt(radius);

		//Vehicle params
		dest.writeString(mManufacturer);
		dest.writeString(mModel);

		//Pet params
		dest.writeString(mBreed1);
		dest.writeString(mBreed2);
		dest.writeString(mGender);
		dest.writeString(mChip);
		dest.writeString(mName);
	}

	// region Vehicle params

	String mManufacturer, mModel;

	public String getManufacturer() {
		return mManufacturer;
	}

	public void setManufacturer(String manufacturer) {
		mManufacturer = manufacturer;
	}

	public String getModel() {
		return mModel;
	}

	public void setModel(String model) {
		mModel = model;
	}

	// endregion

	// region Pet params

	String mBreed1, mBreed2, mGender, mChip, mName;

	public String getBreed1() {
		return mBreed1;
	}

	public String getBreed2() {
		return mBreed2;
	}

	public String getGender() {
		return mGender;
	}

	public String getChip() {
		return mChip;
	}

	public String getName() {
		return mName;
	}

	public void setBreed1(String breed1) {
		mBreed1 = breed1;
	}

	public void setBreed2(String breed2) {
		mBreed2 = breed2;
	}

	public void setGender(String gender) {
		mGender = gender;
	}

	public void setChip(String chip) {
		mChip = chip;
	}

	public void setName(String name) {
		mName = name;
	}

	// endregion

	public boolean isMissingVehicleParams() {
		// True only when both manufacturer and model are null or empty. One filled field is enough
		// for false: a set manufacturer with an empty model gives false.
		if (TextUtils.isEmpty(mManufacturer) && TextUtils.isEmpty(mModel)) {
			return true;
		}
		return false;
	}

	public boolean isMissingPetParams() {
		// Pet params are missing only when both breed fields are null or empty; gender, chip and
		// name are not considered.
		if (TextUtils.isEmpty(mBreed1) && TextUtils.isEmpty(mBreed2)) {
			return true;
		}
		return false;
	}
}
