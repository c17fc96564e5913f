/*
 * Builds and caches a "+" country calling code prefix for the device's default region, using
 * libphonenumber's example mobile number for that region.
 */
package com.pritaro.utils;

import android.content.Context;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.Locale;

public final class PhoneNumberGeneratorHelper {
	private static PhoneNumberGeneratorHelper sInstance;
	private String mFormatNumber;
	
	private PhoneNumberGeneratorHelper() {
	}

	public static PhoneNumberGeneratorHelper get(Context _context) {
		if (sInstance == null) {
			sInstance = new PhoneNumberGeneratorHelper();
		}
		return sInstance;
	}

	/**
	 * Only a non-empty cached prefix is reused. If the region has no example number, the field
	 * stays null and the lookup repeats on the next call. Example: a default locale with country
	 * DE gives "+49".
	 */
	public String generateExamplePhoneNumberForCountry() {		
		if(mFormatNumber == null || mFormatNumber.isEmpty()) {
			Locale locale = Locale.getDefault();
	
			if (locale == null) {
				return null;
			}
			String countryCode = locale.getCountry();
	
			PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
	
			Phonenumber.PhoneNumber phoneNumber = phoneUtil.getExampleNumberForType(
					countryCode.toUpperCase(),
					PhoneNumberUtil.PhoneNumberType.MOBILE);
			
			if (phoneNumber != null) {
				mFormatNumber = "+" + phoneNumber.getCountryCode();
			}
		}

		return mFormatNumber;
	}
}
