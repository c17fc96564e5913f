/*
 * Holds shared scale factors and link strings; the profile picture URL takes a user id in place of
 * %s through String.format.
 */
package com.pritaro.utils;

public class Preferences {
	public static float HOME_BACKGROUND_IMAGE_SCALE = 0.2f;
	public static float BASE_MENU_SCALE_FACTOR = 0.63f;	
	public static String FACEBOOK_GET_PROFILE_PICTURE_URL = "http://graph.facebook.com/%s/picture?type=large";
	public static String LINK_FINDLOST24 = "https://play.google.com/store/apps/details?id=com.findlost";
}
