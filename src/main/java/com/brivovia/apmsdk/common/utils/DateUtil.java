/*
 * Formats and parses with a pattern in Locale.US, using a fresh SimpleDateFormat per call because
 * that class is not thread-safe.
 */
package com.brivovia.apmsdk.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    public static Date parse(String text, String pattern) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        // Strict parsing throws ParseException for out-of-range fields such as month 13.
        format.setLenient(false);
        return format.parse(text);
    }
}
