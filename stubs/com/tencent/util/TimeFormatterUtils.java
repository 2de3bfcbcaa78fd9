// Stand-in for Tencent's util library (com.tencent.util): formats a duration in milliseconds.
package com.tencent.util;

public class TimeFormatterUtils {
    /** "H小时M分钟" (or just "M分钟" under an hour) for a duration in milliseconds; negative counts as zero. */
    public static String format2HourMinute(long millis) {
        if (millis < 0) millis = 0;
        long minutes = millis / 60000;
        long hours = minutes / 60;
        minutes %= 60;
        return hours > 0 ? hours + "小时" + minutes + "分钟" : minutes + "分钟";
    }
}
