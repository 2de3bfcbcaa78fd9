/*
 * Formats millisecond times in three ways. Fixed patterns go through format(), which builds a new
 * SimpleDateFormat in the China locale on each call. Relative times are handed to
 * StringFormatUtil.formatTime. Book update times are found by comparing calendar days with now.
 */
package com.qq.reader.common.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date and time formatting of the old screens. Times are in milliseconds.
 */
public class DateTimeUtil {

    public static final String PATTERN_DATE = "yyyy-MM-dd";
    public static final String DATE_PATTERN = "yyyy年MM月dd日";
    public static final SimpleDateFormat sdf9 = new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA);

    /**
     * A fresh formatter on each call needs no locking; the pattern is any SimpleDateFormat
     * pattern, applied in the device's default time zone.
     */
    public static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }

    public static String formatTime(String pattern, long time) {
        return format(pattern, time);
    }

    /** Relative time ("刚刚", "5分钟前", "昨天 10:20", "05-01", "2023-05-01"). */
    public static String formatTime(long time) {
        return StringFormatUtil.formatTime(time);
    }

    public static String formatPublishTime(long time) {
        return StringFormatUtil.formatTime(time);
    }

    public static String i(long time) {
        return StringFormatUtil.formatTime(time);
    }

    public static String formatTimestamp(long time) {
        return StringFormatUtil.formatTime(time);
    }

    /** "yyyy-MM-dd" of the time. */
    public static String formatDate(long time) {
        return format(PATTERN_DATE, time);
    }

    /** "yyyy-MM-dd HH:mm" of the time. */
    public static String h(long time) {
        return format("yyyy-MM-dd HH:mm", time);
    }

    public static String stamp2Time(SimpleDateFormat sdf, long time) {
        synchronized (sdf) {
            return sdf.format(new Date(time));
        }
    }

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /** When a book was updated: today as "HH:mm", yesterday as "昨天", this year "MM-dd", else "yyyy-MM-dd". */
    public static String formatUpdateTime(long time) {
        Calendar now = Calendar.getInstance();
        Calendar t = Calendar.getInstance();
        t.setTimeInMillis(time);
        // Yesterday is matched on year and day together so the new-year case works: with now on
        // Jan 1 and the time on Dec 31 of the year before, the result is "昨天".
        Calendar yesterday = (Calendar) now.clone();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        if (yesterday.get(Calendar.YEAR) == t.get(Calendar.YEAR)
                && yesterday.get(Calendar.DAY_OF_YEAR) == t.get(Calendar.DAY_OF_YEAR)) {
            return "昨天";
        }
        if (now.get(Calendar.YEAR) == t.get(Calendar.YEAR)) {
            // Difference in day-of-year within the same year: 0 gives HH:mm, and a time later
            // today or in the future gives 0 or a negative count, the latter shown as MM-dd.
            int days = now.get(Calendar.DAY_OF_YEAR) - t.get(Calendar.DAY_OF_YEAR);
            if (days == 0) {
                return format("HH:mm", time);
            }
            if (days == 1) {
                return "昨天";
            }
            return format("MM-dd", time);
        }
        return format(PATTERN_DATE, time);
    }
}
