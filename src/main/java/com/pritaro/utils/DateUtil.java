/*
 * Decides whether locally stored treasures or messages are stale, and turns the gap between two
 * dates into a relative-time label. The staleness checks read the last update time in millis from
 * the app's SharedPreferences class. getDateDifference uses a fixed 28-day month and a 336-day
 * year, and the largest nonzero unit sets the label.
 */
package com.pritaro.utils;

import android.content.Context;
import android.util.Log;

import com.pritaro.R;
import com.pritaro.global.SharedPreferences;

import java.util.Date;

import org.joda.time.LocalDateTime;
import org.joda.time.Minutes;

public abstract class DateUtil {

    private static final int MINUTE_BORDER = 20;

    public static boolean isNeedUpdateTreasureLocal() {
        long lastUpdate = SharedPreferences.getLastUpdateLocalDataStoreTreasure();
        return isNeedUpdate(lastUpdate);
    }

    public static boolean isNeedUpdateMessageLocal() {
        long lastUpdate = SharedPreferences.getLastUpdateLocalDataStoreMessage();

        return isNeedUpdate(lastUpdate);
    }

    /**
     * Returns true only when more than 20 whole minutes have passed: 21 minutes gives true and
     * exactly 20 gives false. A time of 0 reads as long ago, so it always needs an update.
     */
    private static boolean isNeedUpdate(long _time) {
        int minut = Minutes.minutesBetween(new LocalDateTime(_time).toDateTime(),
                new LocalDateTime().toDateTime()).getMinutes();
        Log.d("DateUtil", "Time diff. in minutes: " + minut);
        return MINUTE_BORDER < minut;
    }

    public static String getDateDifference(Date date1, Date date2, Context _context) {
        if (_context == null) {
            return "";
        }

        String diffirent = _context.getResources().getString(R.string.just_now);

        // When date2 is before date1 the difference is negative, every unit below is zero or
        // negative, and the label stays just_now.
        long diff = date2.getTime() - date1.getTime();

        long timeConstant = 1000; // simple constant for seconds difference
        long hourConstant = 3600000; // simple constant for hours difference
        long dayConstant = 86400000; // simple constant for days difference
        long weekConstant = 604800000; // simple constant for weeks difference
        long monthConstant = 2419200000L; // simple constant for months difference
        long yearConstant = 29030400000L; // simple constant for years difference

        // Example: 90,000,000 ms (25 h) gives 1500 % 60 = 0 minutes, 25 % 24 = 1 hour and 1 day.
        // The later day check overwrites the hour label, giving "1" plus day_ago.
        long diffSeconds = diff / timeConstant % 60;
        long diffMinutes = diff / (60 * timeConstant) % 60;
        long diffHours = diff / hourConstant % 24;
        long diffDays = diff / dayConstant % 7;
        long diffWeeks = diff / weekConstant % 4;
        long diffMonth = diff / monthConstant % 12;
        long diffYears = diff / yearConstant;

        if (diffMinutes >= 1 && diffMinutes < 50) {
            diffirent = diffMinutes + _context.getString(R.string.minute_ago);
        }
        // 50 to 59 minutes is shown as one hour, unless a larger unit checked below overrides it.
        if (diffMinutes >= 50 && diffMinutes < 60) {
            diffirent = "1" + _context.getString(R.string.hour_ago);
        }
        if (diffHours >= 1 && diffHours < 24) {
            diffirent = diffHours + _context.getString(R.string.hour_ago);
        }
        if (diffDays >= 1 && diffDays < 7) {
            diffirent = diffDays + _context.getString(R.string.day_ago);
        }
        if (diffWeeks >= 1 && diffWeeks < 4) {
            diffirent = diffWeeks + _context.getString(R.string.week_ago);
        }
        if (diffMonth >= 1 && diffMonth < 12) {
            diffirent = diffMonth + _context.getString(R.string.month_ago);
        }
        if (diffYears >= 1) {
            diffirent = diffYears + _context.getString(R.string.year_ago);
        }

        return diffirent;

    }
}
