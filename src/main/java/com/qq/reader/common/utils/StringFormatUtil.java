/*
 * formatNumber is the core: counts, amounts, word counts and the hours of read time all pass
 * through it, and its decimal is truncated, not rounded. Many methods here are one-line aliases.
 * formatTime picks a relative label from the elapsed milliseconds and the calendar day.
 * formatUpdateTime turns text into milliseconds first, then hands it to formatTime.
 */
package com.qq.reader.common.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Formats counts ("1.2万", "3.5亿"), word counts, read times and publish times for display.
 */
public class StringFormatUtil {

    /**
     * These durations are in milliseconds.
     */
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /** Below 10000 the plain number, then "x.y万", from 10^8 on "x.y亿" (one decimal, trailing .0 dropped). */
    public static String formatNumber(long n) {
        // Zero and negative counts both show "0".
        if (n <= 0) {
            return "0";
        }
        if (n < 10000) {
            return String.valueOf(n);
        }
        // The boundary is 99999999, which gives 9999.9999, floored to "9999.9万".
        if (n < 100000000L) {
            // 12345 becomes 1.2345, floored to 1.2, giving "1.2万". 19999 gives "1.9万", and 10000
            // gives "1万".
            return oneDecimal(n / 10000.0) + "万";
        }
        return oneDecimal(n / 100000000.0) + "亿";
    }

    public static String formatNumber(int n) {
        return formatNumber((long) n);
    }

    private static String oneDecimal(double v) {
        // Floor truncates; n is positive here, so values never round toward zero from below.
        double floored = Math.floor(v * 10) / 10;
        // Whole values lose the ".0", so 2.0 prints "2".
        if (floored == Math.floor(floored)) {
            return String.valueOf((long) floored);
        }
        return String.format(Locale.CHINA, "%.1f", floored);
    }

    public static String formatCount(long n) {
        return formatNumber(n);
    }

    public static String formatCount(int n) {
        return formatNumber((long) n);
    }

    public static String getTotalCount(long n) {
        return formatNumber(n);
    }

    public static String getTotalCount(int n) {
        return formatNumber((long) n);
    }

    public static String formatAmount(long n) {
        return formatNumber(n);
    }

    public static String i(long n) {
        return formatNumber(n);
    }

    public static String i(int n) {
        return formatNumber((long) n);
    }

    public static String j(long n) {
        return formatNumber(n);
    }

    public static String j(int n) {
        return formatNumber((long) n);
    }

    public static String h(long n) {
        return formatNumber(n);
    }

    /** Word count as a number: "8000", "12.3万" (the callers that show the unit append 字 themselves). */
    public static String formatWordCount(long words) {
        return formatNumber(Math.max(0, words));
    }

    public static String formatWordCount(int words) {
        return formatWordCount((long) words);
    }

    /** Read time given in minutes: "45分钟", "3小时", "3小时20分钟". */
    public static String e(long minutes) {
        if (minutes <= 0) {
            return "0分钟";
        }
        if (minutes < 60) {
            return minutes + "分钟";
        }
        long h = minutes / 60;
        long m = minutes % 60;
        // 200 minutes gives h=3 and m=20, so "3小时20分钟". Hours go through formatNumber, so 10000
        // hours or more show with 万.
        return m == 0 ? formatNumber(h) + "小时" : formatNumber(h) + "小时" + m + "分钟";
    }

    public static String formatReadTime(long minutes) {
        return e(minutes);
    }

    /** Relative time of a post: "刚刚", "n分钟前", "n小时前", "昨天 HH:mm", "MM-dd", "yyyy-MM-dd". */
    public static String formatTime(long time) {
        long now = System.currentTimeMillis();
        // A time in the future gives a negative diff, which lands in the "刚刚" case.
        long diff = now - time;
        if (diff < MINUTE) {
            return "刚刚";
        }
        if (diff < HOUR) {
            return diff / MINUTE + "分钟前";
        }
        Calendar today = Calendar.getInstance();
        Calendar t = Calendar.getInstance();
        t.setTimeInMillis(time);
        // "n小时前" needs both under 24 hours and the same calendar day. At 01:00, a time of 23:00
        // the day before fails this and falls to "昨天".
        if (diff < DAY && today.get(Calendar.DAY_OF_YEAR) == t.get(Calendar.DAY_OF_YEAR)) {
            return diff / HOUR + "小时前";
        }
        // The calendar moves back one day to test for yesterday, comparing both year and day of
        // year.
        today.add(Calendar.DAY_OF_YEAR, -1);
        if (today.get(Calendar.YEAR) == t.get(Calendar.YEAR) && today.get(Calendar.DAY_OF_YEAR) == t.get(Calendar.DAY_OF_YEAR)) {
            return "昨天 " + format("HH:mm", time);
        }
        // Older times in the current year show month and day; earlier years add the year.
        if (Calendar.getInstance().get(Calendar.YEAR) == t.get(Calendar.YEAR)) {
            return format("MM-dd", time);
        }
        return format("yyyy-MM-dd", time);
    }

    public static String formatCommentTime(long time) {
        return formatTime(time);
    }

    public static String formatPublishTime(long time) {
        return formatTime(time);
    }

    public static String getFormattedTime(long time) {
        return formatTime(time);
    }

    /** An update date "yyyy-MM-dd HH:mm:ss" (or a millisecond time) as a relative time; other text stays. */
    public static String formatUpdateTime(String date) {
        if (date == null || date.isEmpty()) {
            return "";
        }
        try {
            // An all-digit string is taken as milliseconds before any date pattern is tried.
            return formatTime(Long.parseLong(date));
        } catch (NumberFormatException ignored) {
            // not a millisecond time
        }
        // The patterns go from longest to shortest. A date-only string fails the first two and
        // matches the last, because parse needs every field of the pattern but ignores trailing
        // text.
        for (String pattern : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"}) {
            try {
                Date d = new SimpleDateFormat(pattern, Locale.CHINA).parse(date);
                if (d != null) {
                    return formatTime(d.getTime());
                }
            } catch (Exception ignored) {
                // next pattern
            }
        }
        // Text that no pattern can parse is returned unchanged.
        return date;
    }

    /**
     * Each call builds a new SimpleDateFormat, so no formatter state is shared between calls or
     * threads.
     */
    private static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }
}
