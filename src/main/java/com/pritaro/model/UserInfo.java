/*
 * Wraps a Parse object of class FLUserInfo holding a user's profile columns, such as names, phone,
 * language, location, visibility and sign-in flags. The email and password are kept only in memory
 * and are never written to the Parse object. getEmail strips the current app flavor's suffix from
 * the stored email, so one account address can carry a per-app suffix. Apart from
 * changeProfileVisiblity, which saves right away, the setters only change the wrapped object.
 */
package com.pritaro.model;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.Log;

import com.pritaro.enums.AppFlavor;
import com.pritaro.utils.DistanceUtil;
import com.google.android.gms.maps.model.LatLng;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.Date;

public class UserInfo {
  private boolean isFacebookUser = false;
  public static String IMAGE_DATA_PROPERTY = "image";

  private ParseObject parseObject;
  private String email;
  private String password;

  /**
   * With this constructor the email stays null until setEmail is called: getEmail gives null and
   * isBaseAppEmail throws NullPointerException.
   */
  public UserInfo() {
    this.parseObject = new ParseObject("FLUserInfo");
  }

  /**
   * Takes the email from the Parse user at construction time, so later changes to that user are
   * not reflected here.
   */
  public UserInfo(ParseObject parseObject, ParseUser parseUser) {
    this.parseObject = parseObject;
    this.email = parseUser.getEmail();
  }

  public UserInfo(ParseObject parseObject, String email) {
    this.parseObject = parseObject;
    this.email = email;
  }

  public boolean isVIPUser(){
    return parseObject.getBoolean("isVIPuser");
  }

  /* Getters and setters */

  public String getId() {
    return parseObject.getObjectId();
  }

  public ParseObject getParseObject() {
    return this.parseObject;
  }

  public String getFirstName() {
    return parseObject.getString("firstName");
  }

  public void setFirstName(String firstName) {
    parseObject.put("firstName", firstName);
  }

  public String getLastName() {
    return parseObject.getString("lastName");

  }

  public void setLastName(String lastName) {
    parseObject.put("lastName", lastName);
  }

  public String getPhone() {
    return parseObject.getString("phone");
  }

  public void setPhone(String phone) {
    parseObject.put("phone", phone);
  }

  public void setLang(String _lang) {
    parseObject.put("lang", _lang);
  }

  public String getLang() {
    return parseObject.getString("lang");
  }

  public ParseGeoPoint getLastKnownLocation() {
    return parseObject.getParseGeoPoint("lastKnownLocation");
  }

  public void setLastKnownLocation(ParseGeoPoint lastKnownLocation) {
    parseObject.put("lastKnownLocation", lastKnownLocation);
  }

  public Date getLocationUpdatedAt() {
    return parseObject.getDate("locationUpdatedAt");
  }

  public void setLocationUpdatedAt(Date locationUpdatedAt) {
    parseObject.put("locationUpdatedAt", locationUpdatedAt);
  }

  /**
   * Reads the same hideProfile column as isVisible and returns its opposite. A missing column
   * means the profile is shown.
   */
  public boolean porfileHidden() {
    return parseObject.getBoolean("hideProfile");
  }

  /**
   * Saves immediately in the background with no callback, unlike the other setters, which rely on
   * the caller to save.
   */
  public void changeProfileVisiblity(boolean hidden) {
    Log.e("TEST", "Change user visibility" + hidden);
    parseObject.put("hideProfile", hidden);
    parseObject.saveInBackground();
  }

  public String getEmail(){
    if(isCurrentAppSpecificEmail()){
      return email.substring(0, email.lastIndexOf(AppFlavor.getCurrentAppType().getSuffix()));
    } else {
      return email;
    }
  }

  /**
   * False when no email is held, so getEmail then returns null instead of failing.
   */
  public boolean isCurrentAppSpecificEmail() {
    return email != null && email.endsWith(AppFlavor.getCurrentAppType().getSuffix());
  }

  public boolean isBaseAppEmail() {
    // True only when the email ends with neither the KEROAC nor the PETRYST suffix.
    return !email.endsWith(AppFlavor.KEROAC.getSuffix()) && !email.endsWith(AppFlavor.PETRYST.getSuffix());
  }

  public void setEmail(String email) {
    this.email = email;
  }

  public String getDisplayName() {
    // String concatenation turns a missing name into the text "null", so a user without a last
    // name shows as "Ann null".
    String displayName = getFirstName() + " " + getLastName();
    return displayName;
  }

  public boolean hasPhoto() {
    // Only checks that a file is attached under the image key. It does not check that the file was
    // uploaded or can be loaded.
    ParseFile image_file = parseObject.getParseFile(UserInfo.IMAGE_DATA_PROPERTY);
    if (image_file != null) {
      return true;
    } else {
      return false;
    }
  }

  public String getPassword() {
    return this.password;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public boolean isFacebookUser() {
    return parseObject.getBoolean("isFacebookUser");
  }

  public boolean isGoogleUser() {
    return parseObject.getBoolean("isGoogleUser");
  }

  public void setFacebookUser(boolean isFacebookUser) {
    parseObject.put("isFacebookUser", isFacebookUser);
  }

  public void setGoogleUser(boolean isGoogleUser) {
    parseObject.put("isGoogleUser", isGoogleUser);

  }

  public final void setLevel(int _level){
    parseObject.put("userLevel", 10); // fixed level, the argument is ignored
  }

  public final int getLevel() {
    return 10;
  }

  public boolean isVisible() {
    return !parseObject.getBoolean("hideProfile");

  }

  @Nullable
  public LatLng getLatLng() {
    // Null when the user has no last known location, so callers must handle the missing case.
    LatLng latLng = null;
    ParseGeoPoint loc = getLastKnownLocation();
    if(loc != null) {
      double latitude = loc.getLatitude();
      double longtitude = loc.getLongitude();
      latLng = new LatLng(latitude, longtitude);
    }

    return latLng;
  }

  @Nullable
  public String getDistanceBetween(Context context){
    // Delegates to DistanceUtil with this user, and the result may be null.
    return DistanceUtil.getDistance(this, context);
  }

  public String getAppType() {
    return parseObject.getString("appType");
  }

  public ParseUser getParseUser() {
    return parseObject.getParseUser("user");
  }
}
