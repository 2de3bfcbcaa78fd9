package com.qq.reader.common.utils;

/**
 * Counts and times as the comment screens show them; see {@link StringFormatUtil}.
 */
public class CountFormatter {

    public static String format(long count) {
        return StringFormatUtil.formatNumber(count);
    }

    public static String formatCount(long count) {
        return StringFormatUtil.formatNumber(count);
    }

    public static String formatCount(int count) {
        return StringFormatUtil.formatNumber((long) count);
    }

    public static String formatTime(long time) {
        return StringFormatUtil.formatTime(time);
    }
}
