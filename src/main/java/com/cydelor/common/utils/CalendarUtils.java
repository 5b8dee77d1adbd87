/*
 * Formats a Calendar, a millisecond time or the current moment with a SimpleDateFormat pattern in
 * the default locale; the two shorter overloads delegate to the Calendar one.
 */
package com.cydelor.common.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class CalendarUtils {

    public static String getCalendarStringByPattern(Calendar calendar, String pattern) {
        // A new formatter per call, so none is shared between threads.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(calendar.getTime());
    }

    public static String getCalendarStringByPattern(long timeMillis, String pattern) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        return getCalendarStringByPattern(calendar, pattern);
    }

    public static String getCalendarStringByPattern(String pattern) {
        return getCalendarStringByPattern(Calendar.getInstance(), pattern);
    }
}
