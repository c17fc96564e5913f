/*
 * Fetches the first FLAppSetting row in the background and wraps it in an AppSetting for the
 * callback. An error, or a query that finds no row, goes to onFailure with a message.
 */
package com.pritaro.database.parse;

import com.pritaro.listener.AppSettingCallback;
import com.pritaro.model.AppSetting;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

/**
 * Reads the app's settings row, "FLAppSetting".
 */
public class AppSettingWorker extends BaseWorker {

    public static void getAppSetting(final AppSettingCallback _callback) {
        ParseQuery.getQuery("FLAppSetting").getFirstInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject setting, ParseException e) {
                if (e == null && setting != null) {
                    _callback.onSuccess(new AppSetting(setting));
                } else {
                    // When there is no exception but also no row, the callback gets the fixed text
                    // "no app setting".
                    _callback.onFailure(e != null ? e.getMessage() : "no app setting");
                }
            }
        });
    }
}
