/*
 * Stores the app's settings in one private Android SharedPreferences file, through a lazily
 * created singleton whose public static methods hand off to private instance helpers.
 * initPreferences must run first to supply the Context; the file is opened on first access and
 * then cached. Lists such as seen treasure ids and shown categories are kept as comma-joined
 * strings and split again on read, enum values are kept as strings, timestamps as epoch
 * milliseconds and flags as booleans with a default per key. Most writes use the synchronous
 * commit and some use the asynchronous apply. setStartTutorialValues wipes every key in the file
 * and then re-seeds the category list and the sort order.
 */
package com.pritaro.global;

import android.content.Context;
import android.text.TextUtils;

import com.pritaro.enums.AppFlavor;
import com.pritaro.enums.ScannerCategory;
import com.pritaro.utils.UserInfoHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.joda.time.LocalDateTime;

@SuppressWarnings("ALL")
public final class SharedPreferences {

    /**
     * Single shared instance, created on the first getPreferences call; it holds the Context and
     * the cached preferences handle.
     */
    private static SharedPreferences INSTANCE;

    /**
     * Name of the preferences file itself, not a key inside it.
     */
    private static final String MISSING_TREASURE = "missing_treasure";
    private static final String MISSING_TREASURE_SEEN_LIST = "missing_treasure_seen_list";
    /**
     * Keys for the last local-store update times, stored as epoch milliseconds.
     */
    private static final String TREASURE_LAST_UPGRADE_DATA_STORE = "last_update_offline_cashe_treasure";
    private static final String MESSAGE_LAST_UPGRADE_DATA_STORE = "last_update_offline_cashe_message";

    private static final String SORT_TREASURE_BY = "sort_treasure_by";
    private static final String SHOW_TREASURE_TYPE_LIST = "show_treasure_type_list";

    /**
     * Keys for the user level and for the one-way "seen" flags of each tutorial level.
     */
    private static final String USER_LEVEL = "current_user_level";
    private static final String USER_LEVEL_WELCOME = "welcome_user_level";
    private static final String USER_LEVEL_ADD = "add_treasure_level";
    private static final String USER_LEVEL_LOSE = "lose_treasure_level";
    private static final String USER_LEVEL_ABOUT = "about_level";
    private static final String USER_LEVEL_VISIT = "visit_missing_treasure_level";

    private static final String IS_FIRST_TREASURE = "is_first_treasure";

    private static final String SHARED_THIS_APP = "shared_this_app";

    private static final String APP_FIRST_START = "app_first_start";

    private static final String POI_VISIBILITY = "poi_visibility";

    private static final String CURRENT_USER_NAME = "current_user_name";

    private Context mContext;
    private android.content.SharedPreferences mPreferences;


    /**
     * Every static method reaches the instance through this, so it always exists before any field
     * is touched.
     */
    private static SharedPreferences getPreferences() {
        if (INSTANCE == null) {
            INSTANCE = new SharedPreferences();
        }

        return INSTANCE;
    }

    /**
     * The first method that need to be called when we want to work with SharedPreferences
     *
     * @param _context - context of the application
     */
    public static void initPreferences(Context _context) {
        // Because the file handle is cached after the first access, calling this again with
        // another Context does not reopen the file.
        getPreferences().mContext = _context;
    }

    /**
     * Method called to set the id of a treasure that was seen from the Missing Treasure
     *
     * @param _itemId - current treasure id
     */
    public static void setMissingTreasureSeenItem(String _itemId) {
        getPreferences().setSeenMissingTreasureItem(_itemId);
    }

    /**
     * Method called to get all id's from treasures that were seen from the Missing Treasure
     *
     * @return a list with treasures ids
     */
    public static List<String> getMissingTreasureSeenItems() {
        return getPreferences().getSeenMissingTreasuresItems();
    }


    public static List<ScannerCategory> getShowTypeList() {
        return getPreferences().geShowTreasureTypeList();
    }

    public static void setShowTypeList(List<ScannerCategory> _showTypes) {
        getPreferences().storeShowTreasureTypeList(_showTypes);
    }

    public static ScannerCategory getTreasureSortBy() {
        return getPreferences().getSortTreasureByValue();
    }

    public static void setTreasureSortBy(ScannerCategory _sortBy) {
        getPreferences().setSortTreasureByValue(_sortBy);
    }

    public static void setSharedThisApp() {
        getPreferences().setSharedThisAppPreference();
    }

    public static boolean getSharedThisApp() {
        return getPreferences().getSharedThisAppPreference();
    }


    /**
     * Returns the constant 10 without reading the store.
     */
    public static int getUserLevel() {
       return 10;
    }

    /**
     * Updates UserInfoHelper first, then writes the level under USER_LEVEL synchronously.
     */
    public static void setUserLevel(int _userLevel) {
        UserInfoHelper.setCurrentLevelToUserInfo(_userLevel);

        getPreferences().setUserLevelPref(_userLevel);
    }

    public static boolean isFirstTreasure() {
        // Defaults to true until setFirstTresureToFalse writes false, or until the file is
        // cleared.
        final boolean isFirstTreasure = getPreferences().getSharedPreferences().getBoolean(IS_FIRST_TREASURE, true);
        return isFirstTreasure;
    }

    public static void setFirstTresureToFalse() {
        final android.content.SharedPreferences.Editor editor = getPreferences().getSharedPreferences().edit();
        editor.putBoolean(IS_FIRST_TREASURE, false);
        editor.apply();
    }

    /**
     * The read also marks the app as started, so only the first call after install or after a
     * clear returns true; every later call returns false.
     */
    public static boolean isFirstStart() {
        final boolean isFirstStart = getPreferences().getSharedPreferences().getBoolean(APP_FIRST_START, true);

        if (isFirstStart) {
            setFirstStart();
        }

        return isFirstStart;
    }

    /**
     * apply keeps the new value in memory at once, so a second isFirstStart in the same run
     * already sees false.
     */
    private static void setFirstStart() {
        android.content.SharedPreferences.Editor editor = getPreferences().getSharedPreferences().edit();
        editor.putBoolean(APP_FIRST_START, false);
        editor.apply();
    }

    public static void setLastUpdateLocalDataStoreTreasure() {
        getPreferences().setLastUpdateLocalDataStoreTreasurePref(new Date().getTime());
    }

    public static void setLastUpdateLocalDataStoreMessage() {
        getPreferences().setLastUpdateLocalDataStoreMessagePref(new Date().getTime());
    }

    public static long getLastUpdateLocalDataStoreTreasure() {
        return getPreferences().getLastUpdateLocalStoreTreasurePref();
    }

    public static long getLastUpdateLocalDataStoreMessage() {
        return getPreferences().getLastUpdateLocalStoreMessagePref();
    }

    public static boolean isWelcomeLevelSeen() {
        return getPreferences().isWelcomeLevelSeenPref();
    }

    public static void setWelcomeLevelSeen() {
        getPreferences().setWelcomeLevelSeenPref();
    }

    public static boolean isAddLevelSeen() {
        return getPreferences().isAddTreasureLevelSeenPref();
    }

    public static void setAddLevelSeen() {
        getPreferences().setAddTreasureLevelSeenPref();
    }

    public static boolean isLoseLevelSeen() {
        return getPreferences().isLoseTreasureLevelSeenPref();
    }

    public static void setLoseLevelSeen() {
        getPreferences().setLoseTreasureLevelSeenPref();
    }

    public static boolean isAboutLevelSeen() {
        return getPreferences().isAboutLevelSeenPref();
    }

    public static void setAboutLevelSeen() {
        getPreferences().setAboutLevelSeenPref();
    }

    public static boolean isVisitLevelSeen() {
        return getPreferences().isVisitLevelSeenPref();
    }

    public static void setVisitLevelSeen() {
        getPreferences().setVisitLevelSeenPref();
    }

    /**
     * Resets the whole store for the tutorial; see setStartTutorialLevelPref.
     */
    public static void setStartTutorialValues() {
        getPreferences().setStartTutorialLevelPref();
    }

    /**
     * Appends the categories of the current flavor to the list stored now, then saves it and sets
     * sorting to DATE. After the clear in setStartTutorialLevelPref the stored list is empty, so
     * PETRYST ends up as "CAT,DOG,HORSE,ANIMAL_OTHER".
     */
    public static final void setFullShowCategory(){
        // geShowTreasureTypeList always returns a new mutable ArrayList, which is why the add
        // calls below work.
        List<ScannerCategory> listScannerCategory = SharedPreferences.getShowTypeList();
        switch (AppFlavor.getCurrentAppType()) {

            case PETRYST:
                listScannerCategory.add(ScannerCategory.CAT);
                listScannerCategory.add(ScannerCategory.DOG);
                listScannerCategory.add(ScannerCategory.HORSE);
                listScannerCategory.add(ScannerCategory.ANIMAL_OTHER);

                break;
            case KEROAC:
            {
                listScannerCategory.add(ScannerCategory.BICYCLE);
                listScannerCategory.add(ScannerCategory.CAR);
                listScannerCategory.add(ScannerCategory.MOTORCYCLE);
                listScannerCategory.add(ScannerCategory.VEHICLE_OTHER);
            }
            break;
            // Any flavor other than PETRYST and KEROAC gets all ten categories.
            default:
            {
                listScannerCategory.add(ScannerCategory.ANIMAL_OTHER);
                listScannerCategory.add(ScannerCategory.BICYCLE);
                listScannerCategory.add(ScannerCategory.CAR);
                listScannerCategory.add(ScannerCategory.CAT);
                listScannerCategory.add(ScannerCategory.DOG);
                listScannerCategory.add(ScannerCategory.HORSE);
                listScannerCategory.add(ScannerCategory.MOTORCYCLE);
                listScannerCategory.add(ScannerCategory.PERSON);
                listScannerCategory.add(ScannerCategory.VEHICLE_OTHER);
                listScannerCategory.add(ScannerCategory.LITTLE_THING);
            }
            break;
        }
        SharedPreferences.setShowTypeList(listScannerCategory); //set All show categories
        SharedPreferences.setTreasureSortBy(ScannerCategory.DATE); //set sort by date
    }

    /**
     * The caller's key shares the file with the fixed keys, so a key equal to one of them would
     * overwrite it.
     */
    public static final void setAlarmCountToTreasure(String _key , final int _count){
        getPreferences().setAlarmCountPref(_key,_count);
    }

    public static final int getAlarmCountToTreasure(String _key){
       // Returns 0 for a key that was never set.
       return getPreferences().getAlarmCountPref(_key);
    }

    public static final void remove(String _key){
        getPreferences().removePref(_key);
    }

    @SuppressWarnings("unused")
    public final void removePref(final String _key){
        android.content.SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.remove(_key);
        editor.commit();
    }

    private final void setAlarmCountPref(final String _key , final int _count){
        android.content.SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putInt(_key, _count);
        editor.commit();
    }

    private final int getAlarmCountPref(final String _key){
      return getSharedPreferences().getInt(_key,0);
    }

    private int getUserLevelPref() {
        // Defaults to level 1 when nothing is stored.
        return getSharedPreferences().getInt(USER_LEVEL, 1);
    }

    private void setUserLevelPref(int _userLevel) {
        android.content.SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putInt(USER_LEVEL, _userLevel);
        editor.commit();
    }

    private void setLastUpdateLocalDataStoreTreasurePref(long _time) {
        setLastUpdateLocalDataStorePref(_time,TREASURE_LAST_UPGRADE_DATA_STORE);
    }

    private long getLastUpdateLocalStoreTreasurePref() {
        return getLastUpdateLocalStorePref(TREASURE_LAST_UPGRADE_DATA_STORE);
    }

    private void setLastUpdateLocalDataStoreMessagePref(long _time) {
        setLastUpdateLocalDataStorePref(_time,MESSAGE_LAST_UPGRADE_DATA_STORE);
    }

    private long getLastUpdateLocalStoreMessagePref() {
        return getLastUpdateLocalStorePref(MESSAGE_LAST_UPGRADE_DATA_STORE);
    }

    /**
     * The fallback is computed afresh on each call and never written, so with nothing stored a
     * read at 12:30 returns the millis for 12:08, and a read at 12:40 returns 12:18.
     */
    private long getLastUpdateLocalStorePref(final String _type) {
        // when nothing is stored, default to 22 minutes ago
        final long dateLong = getSharedPreferences().getLong(_type, new LocalDateTime().minusMinutes(22).toDate().getTime());
        return dateLong;
    }

    /**
     * Shared writer for both timestamp keys; _type selects the key.
     */
    private void setLastUpdateLocalDataStorePref(long _time,final String _type) {
        final android.content.SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putLong(_type, _time);
        editor.commit();
    }

    private boolean getSharedThisAppPreference() {
        final boolean isShown = getSharedPreferences().getBoolean(SHARED_THIS_APP, false);
        return isShown;
    }

    private void setSharedThisAppPreference() {
        final android.content.SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putBoolean(SHARED_THIS_APP, true);
        editor.commit();
    }

    /**
     * Needs initPreferences to have set mContext first; otherwise mContext is null here and the
     * call fails.
     */
    private android.content.SharedPreferences getSharedPreferences() {
        if (mPreferences == null) {
            mPreferences = mContext.getSharedPreferences(MISSING_TREASURE, Context.MODE_PRIVATE);
        }

        return mPreferences;
    }

    /**
     * Appends the id to a comma-separated string: from "" adding "a1" gives "a1", then adding "b2"
     * gives "a1,b2". The same id can be appended more than once.
     */
    private void setSeenMissingTreasureItem(String _itemId) {
        String missingTreasureSet = getSharedPreferences().getString(MISSING_TREASURE_SEEN_LIST, "");

        // The comma is added only after the first entry, so the string never starts with a
        // separator.
        if (TextUtils.isEmpty(missingTreasureSet)) {
            missingTreasureSet = missingTreasureSet.concat(_itemId);
        } else {
            missingTreasureSet = missingTreasureSet.concat("," + _itemId);
        }

        android.content.SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString(MISSING_TREASURE_SEEN_LIST, missingTreasureSet);
        editor.commit();
    }

    /**
     * An id that contains a comma comes back as two entries after the split.
     */
    private List<String> getSeenMissingTreasuresItems() {
        String treasures = getSharedPreferences().getString(MISSING_TREASURE_SEEN_LIST, "");
        // The empty case returns a mutable ArrayList, but Arrays.asList returns a fixed-size list
        // whose add or remove throws UnsupportedOperationException.
        return TextUtils.isEmpty(treasures) ? new ArrayList<>() : Arrays.asList(treasures.split(","));
    }

    /**
     * Stores the value as a string and uses apply, so the disk write happens asynchronously.
     */
    private void setSortTreasureByValue(ScannerCategory _sortBy) {
        final android.content.SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString(SORT_TREASURE_BY, _sortBy.toString());
        editor.apply();
    }

    /**
     * With nothing stored this falls back to DATE. valueOf needs the exact constant name, so the
     * stored value reads back only while toString gives that name; otherwise valueOf throws
     * IllegalArgumentException.
     */
    private ScannerCategory getSortTreasureByValue() {
        String sortTreasuresBy = getSharedPreferences().getString(SORT_TREASURE_BY, "");
        return TextUtils.isEmpty(sortTreasuresBy) ? ScannerCategory.DATE :  ScannerCategory.valueOf(sortTreasuresBy);
    }

    /**
     * Joins the categories with commas, so [CAT, DOG] is stored as "CAT,DOG". An empty list stores
     * "", which reads back as an empty list.
     */
    private void storeShowTreasureTypeList(List<ScannerCategory> _typeList) {
        final android.content.SharedPreferences.Editor editor = getSharedPreferences().edit();
        String showTreasure = "";

        for (ScannerCategory item : _typeList) {
            if (TextUtils.isEmpty(showTreasure)) {
                showTreasure = showTreasure.concat(item.toString());
            } else {
                showTreasure = showTreasure.concat("," + item.toString());
            }
        }
        editor.putString(SHOW_TREASURE_TYPE_LIST, showTreasure);
        editor.apply();
    }

    /**
     * Both branches build a new ArrayList, so callers can change the result without touching the
     * stored value until they call setShowTypeList.
     */
    private List<ScannerCategory> geShowTreasureTypeList() {
        List<ScannerCategory> storedCategories;

        String showTreasures = getSharedPreferences().getString(SHOW_TREASURE_TYPE_LIST, "");

        if (TextUtils.isEmpty(showTreasures)) {
            storedCategories = new ArrayList<>();
        } else {
            storedCategories = new ArrayList<>();
            String[] categoryArray = showTreasures.split(",");

            for (String item : categoryArray) {
                // An unknown name in the stored string makes valueOf throw
                // IllegalArgumentException and ends the whole read.
                storedCategories.add(ScannerCategory.valueOf(item));
            }
        }

        return storedCategories;
    }

    /**
     * The tutorial flags below all default to false and are only ever set to true; only clear or
     * removePref turns them back.
     */
    private boolean isWelcomeLevelSeenPref() {
        return getSharedPreferences().getBoolean(USER_LEVEL_WELCOME, false);
    }

    private void setWelcomeLevelSeenPref() {
        final android.content.SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putBoolean(USER_LEVEL_WELCOME, true);
        editor.commit();
    }

    private boolean isAddTreasureLevelSeenPref() {
        return getSharedPreferences().getBoolean(USER_LEVEL_ADD, false);
    }

    private void setAddTreasureLevelSeenPref() {
        final android.content.SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putBoolean(USER_LEVEL_ADD, true);
        editor.commit();
    }

    private boolean isLoseTreasureLevelSeenPref() {
        return getSharedPreferences().getBoolean(USER_LEVEL_LOSE, false);
    }

    private void setLoseTreasureLevelSeenPref() {
        final android.content.SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putBoolean(USER_LEVEL_LOSE, true);
        editor.commit();
    }

    private boolean isAboutLevelSeenPref() {
        return getSharedPreferences().getBoolean(USER_LEVEL_ABOUT, false);
    }

    private void setAboutLevelSeenPref() {
        final android.content.SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putBoolean(USER_LEVEL_ABOUT, true);
        editor.commit();
    }

    private boolean isVisitLevelSeenPref() {
        return getSharedPreferences().getBoolean(USER_LEVEL_VISIT, false);
    }

    private void setVisitLevelSeenPref() {
        final android.content.SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putBoolean(USER_LEVEL_VISIT, true);
        editor.commit();
    }

    /**
     * Each editor here is separate, so the clear must be committed before setFullShowCategory
     * reads the list; then the categories are added to an empty list. The clear also drops the
     * seen ids, timestamps, alarm counts, level flags and the first-start flag.
     */
    private final void setStartTutorialLevelPref() {
        final android.content.SharedPreferences.Editor editor = getSharedPreferences().edit();

        editor.clear();
        editor.commit();
        setFullShowCategory();
    }

    public static boolean getPoiVisibility() {
        return getPreferences().getPoiVisibilityPref();
    }

    public static void setPoiVisibility(final boolean _b) {
        getPreferences().setPoiVisibilityPref(_b);
    }


    /**
     * POI markers count as visible until a value is stored.
     */
    private boolean getPoiVisibilityPref(){
        return getSharedPreferences().getBoolean(POI_VISIBILITY,true);
    }

    private void setPoiVisibilityPref(final boolean _b){
        final android.content.SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putBoolean(POI_VISIBILITY, _b);
        editor.commit();
    }

}
