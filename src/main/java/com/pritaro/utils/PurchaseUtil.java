/*
 * Date arithmetic for time-limited purchases: checks whether an expiry date has passed, counts the
 * days remaining, and extends an expiry by a period chosen by position.
 */
package com.pritaro.utils;

import android.util.Log;

import com.pritaro.model.Treasure;

import java.util.Date;

public abstract class PurchaseUtil {
	
	public static boolean isValidPurchase(Date _finalDate) {
		boolean isValidPurchase = false;
		
		if (_finalDate != null) {
			Date currentDate = new Date();
			
			if (currentDate.getTime() <= _finalDate.getTime()) {
				isValidPurchase = true;
			} else {
				isValidPurchase = false;
			}
		}
		
		return isValidPurchase;
	}
	
	/**
	 * Counts whole days from now to the date and adds one, so a date 36 hours ahead gives 2, and a
	 * date a few hours ahead gives 1.
	 */
	public static int getDifference(Date _date) {		
		org.joda.time.DateTime day = org.joda.time.LocalDateTime.now().toDateTime();
		org.joda.time.DateTime tomorrow = new org.joda.time.LocalDateTime(_date).toDateTime();
		
		int difference = org.joda.time.Days.daysBetween(day, tomorrow).getDays();
		
		return difference + 1;
	}
	
	/**
	 * Extends from the current expiry while it is still valid, and otherwise from now. Example:
	 * with position 1, an expiry 3 days ahead becomes 33 days ahead; an unknown position adds 0
	 * days.
	 */
	public static void setExpirationDate(int _position, Treasure _treasure) {
		Date currentExpirationDate = _treasure.getExpirationDate();
		org.joda.time.LocalDateTime localDateTime = null;
		
		if (currentExpirationDate != null && isValidPurchase(currentExpirationDate)) {
			localDateTime = org.joda.time.LocalDateTime
					.fromDateFields(currentExpirationDate);
		} else {
			localDateTime = org.joda.time.LocalDateTime.now();
		}
		int plusHours = chooseAppropriateExpirationTime(_position);
		Log.d("PlusHours", "PlusHours: " + plusHours);
		// Despite the variable's name, the value is added as days.
		org.joda.time.LocalDateTime newExpirationDate = localDateTime
				.plusDays(plusHours);
		
		_treasure.setExpirationDate(newExpirationDate.toDate());
	}
	
	private static int chooseAppropriateExpirationTime(int _position) {
		int appropriateTime = 0;
		switch (_position) {
		case 0:
			appropriateTime = 7;
			break;

		case 1:
			appropriateTime = 30;
			break;

		default:
			break;
		}
		return appropriateTime;
	}
}
