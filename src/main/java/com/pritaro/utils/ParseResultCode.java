/*
 * Names fixed integer result codes that the app shares as constants.
 */
package com.pritaro.utils;

public class ParseResultCode {
	public static final int EMAIL_ALREADY_TAKEN = 203;
	public static final int SUCCESS = 200;
	public static final int INVALID_EMAIL_ADDRESS = 125;
	public static final int FAIL = 500;
}
