/*
 * Wraps a Parse object of class FLTreasure and exposes its columns through typed getters and
 * setters. These setters only change the wrapped object, so nothing reaches the server until save
 * or another Parse call is made on it. A few values live beside the Parse object: a cached
 * broadcast FLMessage, the last computed LatLng, the lost time, and two display strings for
 * elapsed time and distance that are computed once in the context constructor. Colors are kept as
 * one comma-separated string. addColor and removeColor edit that string, and getColorsList and
 * getColorsIndexesList parse it into PetColor data.
 */
package com.pritaro.model;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.pritaro.enums.Category;
import com.pritaro.enums.PetColor;
import com.pritaro.enums.Status;
import com.pritaro.listener.ApiCallbackFLMessage;
import com.pritaro.utils.DateUtil;
import com.pritaro.utils.DistanceUtil;
import com.pritaro.utils.LocationUtil;
import com.google.android.gms.maps.model.LatLng;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class Treasure {
  //keys for resource maps built by getColorsList
  public static final String RESOURCE_DRAWABLE = "drawable_id";
  public static final String RESOURCE_STRING = "string_id";

  public static String IMAGE1_DATA_PROPERTY = "image1data";
  public static String IMAGE2_DATA_PROPERTY = "image2data";
  public static String IMAGE3_DATA_PROPERTY = "image3data";

  private ParseObject parseObject;

  /**
   * Cache for the wrapped broadcast message. Once it is filled, getBroadcastMessage returns it
   * without looking at the Parse pointer again.
   */
  private FLMessage broadcastMessage;

  /**
   * Last coordinates produced by getLatLng. The field keeps its old value when the Parse object
   * has no location.
   */
  private LatLng latLng;

  /**
   * Set only by the Parse object constructor, from lostAt, or from createdAt when lostAt is
   * missing. The other constructors leave it null.
   */
  private Date mLostTime;

  private String mDateDifference;
  private String mDistanceBetween;

  /**
   * No setter of this class raises this flag, so callers must set and clear it themselves.
   */
  private boolean isChangedData;

  public boolean isChangedData() {
    return isChangedData;
  }

  public void setChangedData(boolean changedData) {
    isChangedData = changedData;
  }


  private boolean mIsSeen = false;

  public Date getLostTime() {
    return mLostTime;
  }

  /**
   * A new, unsaved treasure is owned by the current Parse user, starts as not removed and has the
   * HAVE status. It has no uuid until setUuid is called.
   */
  public Treasure() {
    this.parseObject = new ParseObject("FLTreasure");
    this.setOwner();
    this.setIsRemoved(false);
    this.setStatus(Status.HAVE.getStatusId());
  }

  /**
   * The coordinates are cached at once from the location column. For an object that has not been
   * saved yet, the createdAt fallback is null as well.
   */
  public Treasure(ParseObject parseObject) {
    this.parseObject = parseObject;
    latLng = getLatLng();
    mLostTime = parseObject.getDate("lostAt");
    if(mLostTime == null){
      mLostTime = parseObject.getCreatedAt();
    }
  }

  /**
   * The location is taken from the device's last known position at construction time.
   */
  public Treasure(Context _context) {
    this();
    this.setLocation(_context);
  }

  /**
   * Both display strings are snapshots taken against the current time and position. Nothing
   * recomputes them later, but the setters can replace them.
   */
  public Treasure(ParseObject _parseObject, Context context) {
    this(_parseObject);
    mDateDifference = DateUtil.getDateDifference(mLostTime, new Date(), context);
    mDistanceBetween = DistanceUtil.getDistance(this, context);
  }

  /**
   * Each call writes a new random value that replaces any earlier one, so call it once per
   * treasure.
   */
  public void setUuid() {
    parseObject.put("uuid", UUID.randomUUID().toString());
  }

  public String getUuidString() {
    return parseObject.getString("uuid");
  }

  public ParseObject getParseObject() {
    return this.parseObject;
  }

  /**
   * Reads the stored colors in order and builds one map per recognized PetColor, holding its
   * drawable and string resource ids under the two RESOURCE keys. Values that
   * PetColor.findByParseValue does not recognize are skipped. Missing or empty colors give an
   * empty list, never null.
   */
  public List<HashMap<String, Integer>> getColorsList(){
    List<HashMap<String, Integer>> list = new ArrayList<>();
    String colorsString = getColors();
    if(colorsString != null && !colorsString.isEmpty()){
      // addColor leaves a trailing comma, but split drops trailing empty strings. So
      // "black,white," yields two entries, not three.
      String [] colorsArr = colorsString.split(",");
      for(String color : colorsArr){
        PetColor petColor = PetColor.findByParseValue(color);
        if(petColor != null){
          HashMap<String, Integer> val = new HashMap<>();
          val.put(Treasure.RESOURCE_DRAWABLE, petColor.getDrawableResource());
          val.put(Treasure.RESOURCE_STRING, petColor.getStringResource());
          list.add(val);
        }
      }
    }
    return list;
  }

  public Date getExpirationDate() {
    return parseObject.getDate("expirationDate");
  }

  public void setExpirationDate(Date date) {
    this.parseObject.put("expirationDate", date);
  }

  /**
   * Same parsing as getColorsList, but it returns the ordinals of the recognized PetColor values.
   * An ordinal shifts if the enum's constants are reordered.
   */
  public List<Integer> getColorsIndexesList(){
    List<Integer> list = new ArrayList<>();
    String colorsString = getColors();
    if(colorsString != null && !colorsString.isEmpty()){
      String [] colorsArr = colorsString.split(",");
      for(String color : colorsArr){
        PetColor petColor = PetColor.findByParseValue(color);
        if(petColor != null){
          list.add(petColor.ordinal());
        }
      }
    }
    return list;
  }

  public String getmDateDifference() {
    return mDateDifference;
  }

  public void setmDateDifference(String mDateDifference) {
    this.mDateDifference = mDateDifference;
  }

  public String getmDistanceBetween() {
    return mDistanceBetween;
  }

  public void setmDistanceBetween(String mDistanceBetween) {
    this.mDistanceBetween = mDistanceBetween;
  }

  public String getId() {
    return parseObject.getObjectId();
  }

  public String getName() {
    return parseObject.getString("name");
  }

  public void setName(String name) {
    parseObject.put("name", name);
  }

  public String getReward() {
    return parseObject.getString("reward");
  }

  public void setReward(String desc) {
    parseObject.put("reward", desc);
  }

  public String getDescription() {
    return parseObject.getString("desc");
  }

  public void setDescription(String desc) {
    parseObject.put("desc", desc);
  }

  public String getImage1() {
    return parseObject.getString("image1");
  }

  public String getImage2() {
    return parseObject.getString("image2");
  }

  public String getImage3() {
    return parseObject.getString("image3");
  }

  public String getMarks() {
    return parseObject.getString("specialMarks");
  }

  public void setMarks(String marks) {
    parseObject.put("specialMarks", marks);
  }

  public String getCharacteristic() {
    return parseObject.getString("characteristic");
  }

  public void setCharacteristic(String characteristic) {
    parseObject.put("characteristic", characteristic);
  }

  public String getChip() {
    return parseObject.getString("chip");
  }

  public void setChip(String chip) {
    parseObject.put("chip", chip);
  }

  public String getAge() {
    return parseObject.getString("age");
  }

  public String getHeight() {
    return parseObject.getString("height");
  }

  public void setHeight(String _height) {
    parseObject.put("height", _height);
  }

  public void setAge(String age) {
    parseObject.put("age", age);
  }

  public String getBreed1() {
    return parseObject.getString("breed");
  }

  public String getBreed2() {
    return parseObject.getString("breed2");
  }

  public void setBreed1(String breed) {
    parseObject.put("breed", breed);
  }

  public void setBreed2(String breed2) {
    parseObject.put("breed2", breed2);
  }

  public String getColors() {
    return parseObject.getString("color");
  }

  public void setColors(String colors) {
    parseObject.put("color", colors);
  }

  /**
   * A missing or non-numeric column gives -1, so callers can tell "not set" apart from index 0.
   * The skin and hair color getters below follow the same rule.
   */
  public int getEyeColor() {
    Number eyeColorIndex = parseObject.getNumber("eyeColorIndex");
    return eyeColorIndex == null ? -1 : eyeColorIndex.intValue();
  }

  public void setEyeColor(int eyeColorIndex) {
    parseObject.put("eyeColorIndex", eyeColorIndex);
  }

  public int getSkinColor() {
    Number skinColorIndex = parseObject.getNumber("skinColorIndex");
    return skinColorIndex == null ? -1 : skinColorIndex.intValue();
  }

  public void setSkinColor(int skinColorIndex) {
    parseObject.put("skinColorIndex", skinColorIndex);
  }

  public int getHairColor() {
    Number hairColorIndex = parseObject.getNumber("hairColorIndex");
    return hairColorIndex == null ? -1 : hairColorIndex.intValue();
  }

  public void setHairColor(int hairColorIndex) {
    parseObject.put("hairColorIndex", hairColorIndex);
  }

  public String getGender() {
    return parseObject.getString("gender");
  }

  public void setGender(String gender) {
    parseObject.put("gender", gender);
  }

  public String getWeight() {
    return parseObject.getString("weight");
  }

  public void setWeight(String weight) {
    parseObject.put("weight", weight);
  }

  /**
   * Parse's getInt returns 0 when the key is missing, so an unset category reads as 0. The same
   * holds for the subCategory and status getters below.
   */
  public int getCategory() {
    return parseObject.getInt("category");
  }

  public void setCategory(int category) {
    parseObject.put("category", category);
  }

  public int getSubCategory() {
    return parseObject.getInt("subCategory");
  }

  public void setSubCategory(int subCategory) {
    parseObject.put("subCategory", subCategory);
  }

  public int getStatus(){
    return parseObject.getInt("status");
  }

  public void setStatus(int status){
    parseObject.put("status", status);
  }

  public ParseUser getOwner() {
    return parseObject.getParseUser("owner");
  }

  /**
   * Uses ParseUser.getCurrentUser(), so the owner is whoever is logged in when the treasure is
   * created.
   */
  public void setOwner() {
    this.setOwner(ParseUser.getCurrentUser());
  }

  public void setOwner(ParseUser user) {
    this.parseObject.put("owner", user);
  }

  public String getManufacturer() {
    return parseObject.getString("manufacturer");
  }

  public void setManufacturer(String manufacturer) {
    parseObject.put("manufacturer", manufacturer);
  }

  /**
   * Get subscription channel name by sub category
   */
  public String getChannel() {
    // The channel follows the sub category, not the main category. Any id that matches none of the
    // listed categories gives null.
    int activeSubCategory = this.getSubCategory();

    if (activeSubCategory == Category.CAT.getCategoryId()) {
      return "cats";
    } else if (activeSubCategory == Category.DOG.getCategoryId()) {
      return "dogs";
    } else if (activeSubCategory == Category.HORSE.getCategoryId()) {
      return "horses";
    } else if (activeSubCategory == Category.ANIMAL_OTHER.getCategoryId()) {
      return  "otherAnimals";
    } else if (activeSubCategory == Category.LITTLE_THING.getCategoryId()) {
      return "littleThings";
    } else if (activeSubCategory == Category.CAR.getCategoryId()) {
      return "cars";
    } else if (activeSubCategory == Category.BICYCLE.getCategoryId()) {
      return "bicycles";
    } else if (activeSubCategory == Category.MOTORCYCLE.getCategoryId()) {
      return "motorcycles";
    } else if (activeSubCategory == Category.VEHICLE_OTHER.getCategoryId()) {
      return "otherVehicles";
    } else if (activeSubCategory == Category.PERSON.getCategoryId()) {
      return "persons";
    }
    return null;
  }

  public String getModel() {
    return parseObject.getString("modell");
  }

  public void setModel(String modell) {
    parseObject.put("modell", modell);
  }

  public String getPlate() {
    return parseObject.getString("plate");
  }

  public void setPlate(String plate) {
    parseObject.put("plate", plate);
  }

  public String getRider() {
    return parseObject.getString("rider");
  }

  public void setRider(String rider) {
    parseObject.put("rider", rider);
  }

  public String getSeat() {
    return parseObject.getString("seat");
  }

  public void setSeat(String seat) {
    parseObject.put("seat", seat);
  }

  public String getSerial() {
    return parseObject.getString("serial");
  }

  public void setSerial(String serial) {
    parseObject.put("serial", serial);
  }

  public String getShifters() {
    return parseObject.getString("shifters");
  }

  public void setShifters(String shifters) {
    parseObject.put("shifters", shifters);
  }

  public String getSpoiler() {
    return parseObject.getString("spoiler");
  }

  public void setSpoiler(String spoiler) {
    parseObject.put("spoiler", spoiler);
  }

  public String getStarter() {
    return parseObject.getString("starter");
  }

  public void setStarter(String starter) {
    parseObject.put("starter", starter);
  }

  public String getWheels() {
    return parseObject.getString("wheels");
  }

  public void setWheels(String wheels) {
    parseObject.put("wheels", wheels);
  }

  public String getWithers() {
    return parseObject.getString("withers");
  }

  public void setWithers(String withers) {
    parseObject.put("withers", withers);
  }

  public String getFuel() {
    return parseObject.getString("fuel");
  }

  public void setFuel(String fuel) {
    parseObject.put("fuel", fuel);
  }

  public String getDrive() {
    return parseObject.getString("drive");
  }

  public void setDrive(String drive) {
    parseObject.put("drive", drive);
  }

  public String getCondition() {
    return parseObject.getString("condition");
  }

  public void setCondition(String condition) {
    parseObject.put("condition", condition);
  }

  public String getWhatHappened() {
    return parseObject.getString("whatHappened");
  }

  public void setWhatHappened(String whatHappened) {
    parseObject.put("whatHappened", whatHappened);
  }

  public String getType() {
    return parseObject.getString("type");
  }

  public void setType(String breed) {
    parseObject.put("type", breed);
  }

  public String getMane() {
    return parseObject.getString("mane");
  }

  public void setMane(String color) {
    parseObject.put("mane", color);
  }

  /**
   * Parse's getBoolean returns false for a missing key, so a treasure without the column reads as
   * not removed.
   */
  public boolean isRemoved() {
    return parseObject.getBoolean("isRemoved");
  }

  public void setIsRemoved(boolean isRemoved) {
    this.parseObject.put("isRemoved", isRemoved);
  }

  public void setCubicCapacity(String cubicCapacity){
    parseObject.put("cubicCapacity", cubicCapacity);
  }

  public String getCubicCapacity(){
    return parseObject.getString("cubicCapacity");
  }

  public void setNumberOfDoors(String numberOfDoors){
    parseObject.put("ofDoors", numberOfDoors);
  }

  public String getNumberOfDoors(){
    return parseObject.getString("ofDoors");
  }

  /**
   * Saves asynchronously with no callback, so the caller is never told whether the save succeeded.
   */
  public void save() {
    parseObject.saveInBackground();
  }

  /**
   * Stores the object in Parse's local datastore asynchronously, without saving it to the server.
   */
  public void pinInBackground() {
    parseObject.pinInBackground();
  }

  /**
   * Appends the value followed by a comma. Starting from no colors, adding "black" and then
   * "white" gives "black,white,".
   */
  public void addColor(String colorParseValue) {
    String colorString = this.getColors();
    if(colorString == null){
      colorString = "";
    }
    colorString += colorParseValue + ",";
    this.setColors(colorString);
  }

  /**
   * Replaces the value and its comma with a single comma. Removing "black" from "black,white,"
   * gives ",white,". Nothing happens when no colors are stored.
   */
  public void removeColor(String colorParseValue) {
    String colorString = this.getColors();
    if(colorString != null) {
      colorString = colorString.replace(colorParseValue + ",", ",");
      this.setColors(colorString);
    }
  }

  /**
   *
   * @return cached or newly wrapped FLMessage object
   */
  public FLMessage getBroadcastMessage() {
    FLMessage retVal = null;
    if(broadcastMessage == null) {
      // The pointer is wrapped as it is and is not fetched here, so its fields may not be loaded
      // yet.
      ParseObject flMessageParseObject = parseObject.getParseObject("broadcastMessage");
      broadcastMessage = new FLMessage(flMessageParseObject);
    }
    retVal = broadcastMessage;

    return retVal;
  }


  /**
   * Returns the cached broadcast message object without loading it.
   * @return FLMessage object or null
   */
  public FLMessage getBroadcastMessageObjectLocal() {
    return broadcastMessage;
  }

  /**
   * The callback fires only when no message is cached and the treasure has a broadcastMessage
   * pointer. In every other case the method returns without calling it. On success the fetched
   * message is cached before the callback runs.
   */
  public void getBroadcastMessageInBackground(final ApiCallbackFLMessage _callback) {
    if(broadcastMessage == null) {
      ParseObject flMessageParseObject = parseObject.getParseObject("broadcastMessage");
      if(flMessageParseObject != null) {
        flMessageParseObject.fetchInBackground(new GetCallback<ParseObject>() {
          @Override
          public void done(ParseObject parseObject, ParseException e) {
            if (e == null) {
              broadcastMessage = new FLMessage(parseObject);
              _callback.onSuccessFlMessage(broadcastMessage);
            } else {
              _callback.onErrorFlMessage(e);
            }
          }
        });
      }
    }
  }

  /**
   * Updates the cache and the Parse pointer together, so getBroadcastMessage and a later save
   * agree on the message. A null argument throws NullPointerException when getParseObject is
   * called on it.
   */
  public void setBroadcastMessage(FLMessage broadcastMessage) {
    this.broadcastMessage = broadcastMessage;
    parseObject.put("broadcastMessage", broadcastMessage.getParseObject());
  }

  /**
   * Sets the broadcast message object locally only, without putting it into the Parse object.
   * @param broadcastMessageObject FlMessage object
   */
  public void setBroadcastMessageObject(FLMessage broadcastMessageObject) {
    this.broadcastMessage = broadcastMessageObject;
  }

  /**
   * Turns the stored geo point into a LatLng and caches it. Without a location it returns whatever
   * was cached before, which is null for a treasure that never had one.
   */
  public LatLng getLatLng() {
    ParseGeoPoint loc = getLocation();
    double latitude, longtitude;
    if(loc != null) {
      latitude = loc.getLatitude();
      longtitude = loc.getLongitude();
      latLng = new LatLng(latitude, longtitude);
    }

    return latLng;
  }

  public ParseGeoPoint getLocation(){
    return parseObject.getParseGeoPoint("location");
  }

  /**
   * Without a fix on the device this puts LocationUtil's placeholder at 0, 0.
   */
  public void setLocation(Context _context){
    Location loc = LocationUtil.getLastKnownLocation(_context);
    parseObject.put("location", new ParseGeoPoint(loc.getLatitude(), loc.getLongitude()));
  }

  public void setLocation(ParseGeoPoint locationGeoPoint){
    parseObject.put("location", locationGeoPoint);
  }

  /**
   * Loads and caches the broadcast message through getBroadcastMessage, then lets the message
   * format its own lost time for the context.
   */
  public String getLostTime(Context context){
    String retVal = null;
    broadcastMessage = getBroadcastMessage();
    if(broadcastMessage != null){
      retVal = broadcastMessage.getLostTime(context);
    }
    return retVal;
  }

  public Date getLostAt() {
    return parseObject.getDate("lostAt");
  }

  public void setLostAt(Date lostAt) {
    parseObject.put("lostAt", lostAt);
  }

  public String getTitle() {
    // If name, manufacturer and model are all missing, the title is an empty string, not null.
    String title = "";
    String name = getName();
    if(name != null){
      title = getName();
    }

    String manufacturer = getManufacturer();
    if(manufacturer != null){
      title = getManufacturer() + " ";
    }

    String model = getModel();
    if(model != null){
      title += getModel();
    }

    return title;
  }

  /**
   * Completely deletes broadcast message from the server
   */
  public void deleteBroadcastMessage() {
    // The delete call is synchronous and blocks the calling thread. The pointer is removed only
    // after the delete succeeds, and the treasure itself still has to be saved for that removal to
    // reach the server. On failure the error is logged and the pointer is kept.
    ParseObject flMessageParseObject = parseObject.getParseObject("broadcastMessage");
    if(flMessageParseObject != null) {
      try {
        flMessageParseObject.delete();
        parseObject.remove("broadcastMessage");
      } catch (ParseException e) {
        Log.e("Treasure", "deleteBroadcastMessage: " + e.getMessage());
      }
    }
  }

  public void setWaitingForBuy(boolean waitingForBuy) {
    parseObject.put("waitingForBuy", waitingForBuy);
  }

  public boolean isWaitingForBuy() {
    return parseObject.getBoolean("waitingForBuy");
  }

  /**
   * @return String object with year of manufacture
   */
  public String getYearOfManufacture() {
    return parseObject.getString("yearOfManufacture");
  }

  public void setYearOfManufacture(String yearOfManufacture) {
    parseObject.put("yearOfManufacture", yearOfManufacture);
  }

  public static void writeToBundle(Bundle _bundel) {

  }

  public static void readFromBundle(Bundle _bundel) {

  }
}
