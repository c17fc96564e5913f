/*
 * Holds string keys and numeric constants shared across the app: intent extra and argument keys,
 * loader ids, registration-type values, push payload keys, push channel names and flavour flags.
 * The class is abstract with only static final fields, so callers use its static members and never
 * create an instance directly.
 */
package com.pritaro.global;

public abstract class Constants {

    public static final int LTR = 0;
    public static final int RTL = 180 ;
    /**
     * The two loader ids differ (0 and 1); a new id used in the same loader manager needs a value
     * not yet taken.
     */
    public static final int SAVE_USER_INFO_LOADER_ID = 0;
    public static final int USER_LOGIN_LOADER_ID = 1;
    public static final String PARAM_SIMPLE_REGISTRATION = "simple_registration";
    public static final String PARAM_FACEBOOK_REGSTRATION = "facebook_registration";
    public static final String PARAM_GPLUS_REGISTRATION = "g+_registration";
    public static final String GROUP_NAME = "group-name";
    public static final String URL_PRIVACY_POLICY = "https://www.iubenda.com/privacy-policy/879825";
    public static final String ARG_EMAIL = "email";
    public static final String ARG_PASSWORD = "password";
    public static final String ARG_USER_ID = "arg_user_id";
    public static final String ARG_GRUOP_ID = "arg_group_id";
    public static final String EXTRA_LOCAL_IMAGE = "extra_local_image";
    public static final String EXTRA_IMAGE = "extra_image";
    public static final String EXTRA_ALARM = "extra_alarm";
    public static final String EXTRA_FILE = "extra_file";
    /**
     * The push receiver stores a fragment's simple class name under this key to tell the opened
     * activity which fragment to show.
     */
    public static final String EXTRA_FRAGMENT = "extra_fragment";
    public static final String EXTRA_NAME = "extra_name_treasure";
    public static final String EXTRA_STATUS = "extra_status";
    public static final String EXTRA_TREASURE_ID = "extra_treasure_id";
    public static final String EXTRA_DATE = "extra_date";
    public static final String EXTRA_CATEGORY = "extra_category_id";
    public static final String EXTRA_POSITION = "extra_position";
    /**
     * Its value differs from MESSAGE_ID's "messageId", so a screen must read an extra with the
     * same constant its sender wrote it with.
     */
    public static final String EXTRA_MESSAGE_ID = "extra_message_id";
    public static final String EXTRA_FOUND_IT = "extra_found_it";
    public static final String EXTRA_ID = "extra_id";
    public static final String EXTRA_INT = "extra_int";
    public static final String EXTRA_BOOL = "bool_extra";
    public static final String EXTRA_RECEIVER_EMAIL = "extra_receiver-email";
    public static final String EXTRA_REGISTRATION_TYPE = "registration_type";
    public static final String EXTRA_SORT_BY_ITEM = "sort_by_item";
    /**
     * The push receiver reads the payload string from the push intent's extras under this key and
     * hands it to PushDataModel.
     */
    public static final String PUSH_DATA_KEY = "com.parse.Data";
    public static final String PUSH_SUBNAME_KEY = "alert";
    /**
     * Carries the treasure id that the push receiver passes to TreasureDetailsActivity; it is a
     * different string from EXTRA_TREASURE_ID.
     */
    public static final String TRESAURE_ID = "treasureId";
    public static final String IS_SHARED_USER_INFO = "isSharedUserInfo";
    public static final String MESSAGE_ID = "messageId";
    public static final String MESSAGE_TYPE= "messageType";
    public static final String ACTION_SEND_LOCATION = "action_send_location";
    public static final String PARAM_IMAGE_URL = "image_url";


    public static final String ARG_LAT_LNG = "lat_lng_object";

    /* CHANNELS */
    public static final String CHANNELS = "channels";
    //treasure level
    public static final String GLOBAL_CHANNEL = "global";
    public static final String ANIMALS_CHANNEL = "animals";
    public static final String LITTLE_THINGS_CHANNEL = "littleThings";
    public static final String VEHICLES_CHANNEL = "vehicles";
    public static final String PERSONS_CHANNEL = "persons";

    //subTreasure inside treasure
    public static final String DOGS_CHANNELS = "dogs";
    public static final String HORSES_CHANNELS = "horses";
    public static final String CATS_CHANNELS = "cats";
    public static final String OTHER_ANIMALS_CHANNELS = "otherAnimals";
    public static final String BICYCLES_CHANNELS = "bicycles";
    public static final String MOTORCYCLES_CHANNELS = "motorcycles";
    public static final String CARS_CHANNELS = "cars";
    public static final String OTHER_VEHICLES_CHANNELS = "otherVehicles";

    public static final String RANGE_CHANNELS = "range";

    //Flavour
    public static final boolean isFL24_pets = true;
    public static final boolean isFL24_standard = true;
    public static final boolean isFL24_veicles = true;
}
