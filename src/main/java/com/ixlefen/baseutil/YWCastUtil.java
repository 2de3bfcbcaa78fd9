package com.ixlefen.baseutil;

/**
 * Number parsing that never throws: a missing or malformed text gives the default (0 unless given).
 */
public class YWCastUtil {

    public static int toInt(String text) {
        return toIntOrDefault(text, 0);
    }

    public static int toIntOrDefault(String text, int defaultValue) {
        if (text == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static long toLong(String text) {
        if (text == null) {
            return 0L;
        }
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
