package com.qq.reader.common.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The end times of limit-free and VIP-free periods: the server gives them as
 * "yyyy-MM-dd HH:mm:ss" (or "yyyy-MM-dd", or milliseconds); the tips show the date.
 */
public class DateFormatUtils {
    private static final String[] PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

    /** The time in milliseconds, or 0 when the text is empty or no time. */
    public static Long parseTime(String time) {
        if (TextUtils.isEmpty(time)) {
            return 0L;
        }
        String t = time.trim();
        if (TextUtils.isDigitsOnly(t)) {
            try {
                return Long.parseLong(t);
            } catch (NumberFormatException e) {
                return 0L;
            }
        }
        for (String pattern : PATTERNS) {
            try {
                Date d = new SimpleDateFormat(pattern, Locale.CHINA).parse(t);
                if (d != null) {
                    return d.getTime();
                }
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        return 0L;
    }

    /** The date of an end time still to come, as "yyyy-MM-dd"; "" when it is past or no time. */
    public static String formatEndTime(String endTime) {
        long t = parseTime(endTime);
        if (t <= System.currentTimeMillis()) {
            return "";
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(t));
    }
}
