/*
 * Small static helpers: a code point turned into a string, a calendar-day comparison against now,
 * and integer parsing that gives 0 instead of throwing.
 */
package com.cydelor.challenge.utils;

import java.util.Calendar;

public class StringUtil {

    /**
     * Code points above 0xFFFF become a two-char surrogate pair, so the result has a length of 1
     * or 2.
     */
    public static String getEmojiByCode(int codePoint) {
        return new String(Character.toChars(codePoint));
    }

    /**
     * True when today is a later day than the day of timeMs.
     */
    public static boolean isDateAfter(long timeMs) {
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(timeMs);
        Calendar now = Calendar.getInstance();
        // Both calendars use the default time zone. Across a year change the year alone decides,
        // so the last day of one year is before any day of the next.
        if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
            return now.get(Calendar.YEAR) > then.get(Calendar.YEAR);
        }
        return now.get(Calendar.DAY_OF_YEAR) > then.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * 0 when the text is no number.
     */
    public static int parseInt(String text) {
        if (text == null) {
            return 0;
        }
        try {
            // Surrounding spaces are trimmed first: " 42 " gives 42, while "4.2" or a value beyond
            // int range gives 0.
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
