package com.pritaro.utils;

import android.content.Context;

import com.pritaro.R;
import com.pritaro.enums.UserLevel;
import com.pritaro.global.SharedPreferences;
import com.pritaro.model.FLCustomMessage;
import com.pritaro.model.UserInfo;
import com.pritaro.model.layers.UserLevelLayer;

import java.util.Date;

public abstract class UserInfoHelper {

    /**
     * Writes the level into the user info that UserLevelLayer holds, if any, and saves it.
     */
    public static void setCurrentLevelToUserInfo(int _userLevel) {
        UserInfo userInfo = UserLevelLayer.get().getUserInfo();
        if (userInfo != null) {
            userInfo.setLevel(_userLevel);
            userInfo.getParseObject().saveInBackground();
        }
    }

    /**
     * The inbox row shown instead of messages while the tutorial runs: the title and subtitle of
     * the tutorial page for the stored level. Tapping it opens the tutorial.
     */
    public static FLCustomMessage getMessageDependsOnUserLevel(Context _context) {
        UserLevel level = UserLevel.getAppropriateUserLevel(SharedPreferences.getUserLevel());
        int title = R.string.tutorial;
        int snippet = R.string.tutorial_first_header_subtitle;
        if (level == UserLevel.USER_LEVEL_ADD_NEW_TREASURE) {
            title = R.string.tutorial_second_header_title;
            snippet = R.string.tutorial_second_header_subtitle;
        } else if (level == UserLevel.USER_LEVEL_LOSE_TREASURE) {
            title = R.string.how_it_works;
            snippet = R.string.tutorial_third_subtitle;
        } else if (level == UserLevel.USER_LEVEL_ABOUT_MISSING_TREASURE) {
            title = R.string.tutorial_fourth_title;
            snippet = R.string.tutorial_fourth_subtitle;
        }
        FLCustomMessage message = new FLCustomMessage();
        message.isTutorial = true;
        message.isUnread = true;
        message.title = _context.getString(title);
        message.snippet = _context.getString(snippet);
        message.createdAt = new Date();
        return message;
    }
}
