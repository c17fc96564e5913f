/*
 * Lists the categories a scanner screen can filter by, plus two sort options, with their
 * resources, channel names and two mutable flags. getAppCategoryList picks the constants for the
 * current app flavor, and getShowList and getSortList split that set by the multi-select flag.
 * Constants are singletons, so isSelected and isMultiSelectable are process-wide state that every
 * caller and every unparcel reads and writes.
 */
package com.pritaro.enums;

import android.os.Parcel;
import android.os.Parcelable;

import com.pritaro.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * ATTETION !!! This enum is included into Parcalble usage ! It means that any change to this enum might lead to failure because of Parcelable cast
 */
public enum ScannerCategory implements Parcelable {

  // Fields:
  // @mainCategoryId - number of section for scanner list
  // @subCategoryId - matching order of Category on Scanner
  // @stringResource - Resource ID for title String
  // @drawableResource - Resource ID for Icon picture
  // @channel - channel name of the category
  // @multiSelectable - if TRUE that allows to you select multiple choices

  LITTLE_THING(1, 1, R.string.little_thing, R.drawable.icon_type_little, "littleThings"),

  PERSON(4, 4, R.string.person, R.drawable.icon_type_person, "persons"),

  CAT(2, 5, R.string.cat, R.drawable.icon_type_animal_cat, "cats"),

  DOG(2, 6, R.string.dog, R.drawable.icon_type_animal_dog, "dogs"),

  HORSE(2, 7, R.string.horse, R.drawable.icon_type_animal_horse, "horses"),

  ANIMAL_OTHER(2, 8, R.string.other_animal, R.drawable.icon_type_animal, "otherAnimals"),

  CAR(3, 9, R.string.car, R.drawable.icon_type_vehicle, "cars"),

  BICYCLE(3, 10, R.string.bicycle, R.drawable.icon_type_vehicle_bicycle, "bicycles"),

  MOTORCYCLE(3, 11, R.string.motorcycle, R.drawable.icon_type_vehicle_motorcycle, "motorcycles"),

  VEHICLE_OTHER(3, 12, R.string.other_vehicles, R.drawable.icon_type_vehicle_other, "otherVehicles"),

  /**
   * DATE and DISTANCE pass false, so they are the categories getSortList returns unless a parcel
   * rewrites the flag.
   */
  DATE(0, 0, R.string.filter_date, R.drawable.clock, "", false),

  DISTANCE(0, 1, R.string.filter_distance, R.drawable.radar, "", false);

  int mainCategoryId;

  int subCategoryId;

  int stringResource;

  int drawableResource;

  String channel;

  boolean isMultiSelectable;

  boolean isSelected;

  private ScannerCategory(int _mainCategoryId, int _subCategoryId, int _stringResource,
      int _drawableResource, String _channel) {
    this(_mainCategoryId, _subCategoryId, _stringResource, _drawableResource, _channel, true);
  }

  private ScannerCategory(int _mainCategoryId, int _subCategoryId, int _stringResource,
      int _drawableResource, String _channel, boolean _multiSelectable) {
    this.mainCategoryId = _mainCategoryId;
    this.subCategoryId = _subCategoryId;
    this.stringResource = _stringResource;
    this.drawableResource = _drawableResource;
    this.isMultiSelectable = _multiSelectable;
    this.channel = _channel;
  }

  public String getChannel() {
    return channel;
  }

  public boolean isMultiSelectable() {
    return this.isMultiSelectable;
  }

  /**
   * Its one caller is createFromParcel.
   */
  private void setMultiSelectable(boolean _multiSelectable) {
    this.isMultiSelectable = _multiSelectable;
  }

  public boolean isSelected() {
    return this.isSelected;
  }

  public void setSelected(boolean isSelected) {
    this.isSelected = isSelected;
  }

  public int getSubCategoryId() {
    return this.subCategoryId;
  }

  public int getMainCategoryId() {
    return this.mainCategoryId;
  }

  public int getStringResource() {
    return this.stringResource;
  }

  public int getDrawableResource() {
    return this.drawableResource;
  }

  public static List<ScannerCategory> getShowList() {
    return getCategoryBySelectionType(true);
  }

  public static List<ScannerCategory> getSortList() {
    return getCategoryBySelectionType(false);
  }

  /**
   * Sets isSelected to the same value as the filter flag. Show-list categories therefore come back
   * selected and sort-list ones unselected, and calling getShowList reselects any category that
   * was cleared.
   */
  private static List<ScannerCategory> getCategoryBySelectionType(boolean _isMultiSelect) {
    List<ScannerCategory> result = new ArrayList<ScannerCategory>();
    for (ScannerCategory category : ScannerCategory.getAppCategoryList()) {
      if (category.isMultiSelectable == _isMultiSelect) {
        category.setSelected(_isMultiSelect);
        result.add(category);
      }
    }
    return result;
  }

  /**
   * Tests only the ten non-sort constants. 6 returns DOG, 1 returns LITTLE_THING rather than
   * DISTANCE, and 0 or 13 return null.
   */
  public static ScannerCategory getCategoryByCategoryId(int _subCategoryId) {
    return LITTLE_THING.getSubCategoryId() == _subCategoryId ? LITTLE_THING
        : PERSON.getSubCategoryId() == _subCategoryId ? PERSON
          : CAT.getSubCategoryId() == _subCategoryId ? CAT
            : DOG.getSubCategoryId() == _subCategoryId ? DOG
              : HORSE.getSubCategoryId() == _subCategoryId ? HORSE
                : ANIMAL_OTHER.getSubCategoryId() == _subCategoryId ? ANIMAL_OTHER
                  : CAR.getSubCategoryId() == _subCategoryId ? CAR
                    : BICYCLE.getSubCategoryId() == _subCategoryId ? BICYCLE
                      : MOTORCYCLE.getSubCategoryId() == _subCategoryId ? MOTORCYCLE
                        : VEHICLE_OTHER.getSubCategoryId() == _subCategoryId ? VEHICLE_OTHER : null;
  }

  public int describeContents() {
    return 0;
  }

  /**
   * Writes the constant name (toString is not overridden here), then the two flags as bytes.
   * createFromParcel reads them in this same order, so writes and reads must stay aligned.
   */
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.toString());
    dest.writeByte((byte) (isMultiSelectable ? 1 : 0));
    dest.writeByte((byte) (isSelected ? 1 : 0));
  }

  public static final Parcelable.Creator<ScannerCategory> CREATOR = new Parcelable.Creator<ScannerCategory>() {

    public ScannerCategory createFromParcel(Parcel in) {
      // valueOf returns the existing singleton, so the setters below overwrite flags that every
      // other holder of this constant sees. An unknown name throws IllegalArgumentException.
      ScannerCategory item = ScannerCategory.valueOf(in.readString());
      item.setMultiSelectable(in.readByte() == 1);
      item.setSelected(in.readByte() == 1);
      return item;
    }

    public ScannerCategory[] newArray(int size) {
      return new ScannerCategory[size];
    }

  };

  ScannerCategory(Parcel _in) {
  }

  /**
   * PETRYST gets the four animals and KEROAC the four vehicles, each followed by DATE and
   * DISTANCE. Any other flavor returns all twelve constants as a fixed-size Arrays.asList, on
   * which add throws UnsupportedOperationException.
   */
  public static List<ScannerCategory> getAppCategoryList() {
    List<ScannerCategory> result = new ArrayList<ScannerCategory>();
    switch (AppFlavor.getCurrentAppType()) {
      case PETRYST: {
        result.add(CAT);
        result.add(DOG);
        result.add(HORSE);
        result.add(ANIMAL_OTHER);
        break;
      }
      case KEROAC: {
        result.add(BICYCLE);
        result.add(MOTORCYCLE);
        result.add(CAR);
        result.add(VEHICLE_OTHER);
        break;
      }
      default:
        return Arrays.asList(ScannerCategory.values());
    }
    // sort options, not multi selectable
    result.add(DATE);
    result.add(DISTANCE);
    return result;
  }

}
