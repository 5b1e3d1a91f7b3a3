/*
 * Turns millisecond timestamps into text with SimpleDateFormat.
 */
package com.lorsavex.android.time;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats timestamps in milliseconds for display and for file names.
 */
public class DateFormatter {

    /**
     * The date and time shown in the lists, e.g. "2024-01-31 18:05".
     */
    public static String formatDate(long time) {
        return formatDateWithPattern(time, "yyyy-MM-dd HH:mm");
    }

    /**
     * pattern is a SimpleDateFormat pattern, applied in the default locale and time zone.
     */
    public static String formatDateWithPattern(long time, String pattern) {
        // A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe, at
        // the cost of one object per call.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }
}
