package com.pritaro.utils;

import com.pritaro.model.Treasure;
import com.pritaro.model.UserInfo;
import com.parse.ParseFile;
import com.parse.ParseObject;

/**
 * URLs of the pictures kept as ParseFiles; null when there is no picture.
 */
public abstract class ImageUtil {

    public static String getImageUrlFromParseObject(String _field, ParseObject _object) {
        if (_object == null) {
            return null;
        }
        ParseFile file = _object.getParseFile(_field);
        return file != null ? file.getUrl() : null;
    }

    public static String getImageUrlFromUserInfo(UserInfo _userInfo) {
        return getImageUrlFromParseObject(UserInfo.IMAGE_DATA_PROPERTY, _userInfo.getParseObject());
    }

    public static String getImageUrlFromTreasure(Treasure _treasure) {
        return getImageUrlFromParseObject(Treasure.IMAGE1_DATA_PROPERTY, _treasure.getParseObject());
    }
}
