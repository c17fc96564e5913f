/*
 * Formats a timestamp or Date with the pattern "MMMM d. yyyy" (full month name, day, a dot, then
 * the year) in the default locale. A null Date gives "".
 */
package com.pritaro.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateTimeHelper {

    private static SimpleDateFormat sSimpleDateFormat = new SimpleDateFormat("MMMM d. yyyy");

    private DateTimeHelper() {
    }

    /**
     * The millis value is wrapped in a new Date, so this overload never takes the null path.
     */
    public static String getDateTime(long timestampInMillis) {
        return getDateTime(new Date(timestampInMillis));
    }

    public static String getDateTime(Date date) {
        if (date == null) {
            return "";
        }
        return sSimpleDateFormat.format(date);
    }
}
