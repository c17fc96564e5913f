/*
 * Immutable holder of a scanner category, a manufacturer and a model; the category is exposed only
 * as its sub-category id.
 */
package com.pritaro.utils;

import com.pritaro.enums.ScannerCategory;

public class SearchParameters {
	private final ScannerCategory mCategory;
	private final String mManufacturer;
	private final String mModel;
	
	public SearchParameters(ScannerCategory _category, String _manufacturer, String _model) {
		mCategory = _category;
		mManufacturer = _manufacturer;
		mModel = _model;
	}
	
	/**
	 * Throws NullPointerException if the category was null.
	 */
	public int getSubCategoryId() {
		return mCategory.getSubCategoryId();
	}
	
	public String getManufacturer() {
		return mManufacturer;
	}
	
	public String getModel() {
		return mModel;
	}
}
