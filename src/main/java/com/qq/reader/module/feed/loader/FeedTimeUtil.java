/*
 * Builds and compares hour stamps in the yyyyMMddHH form. currentHourStamp takes the present hour,
 * appendIndex adds a "-index" sequence suffix, nextHour steps forward one hour, and isNewerThan
 * orders two such stamps. All of them share one static format, which refreshTime can replace.
 */
package com.qq.reader.module.feed.loader;

import android.text.TextUtils;

import com.qq.reader.common.monitor.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class FeedTimeUtil {
    /**
     * Not final, so refreshTime can swap it; every method reads the field at call time.
     */
    private static SimpleDateFormat hourFormat = new SimpleDateFormat("yyyyMMddHH", Locale.CHINA);

    /**
     * Makes the hour format again, so that stamps follow the device's current time zone (the
     * format keeps the zone it was made in).
     */
    public static void refreshTime() {
        hourFormat = new SimpleDateFormat("yyyyMMddHH", Locale.CHINA);
    }

    /**
     * 获取当前的 Date String ,格式为： yyyyMMddHH ,最后两位是小时
     */
    public static String currentHourStamp() {
        // Truncates to the hour, so any time within the same hour gives the same stamp.
        long now = System.currentTimeMillis();
        Date date = new Date(now);
        return hourFormat.format(date);
    }

    /**
     * 获取 latestHour 的下一个小时
     */
    public static String nextHour(String latestHour) {
        try {
            Date date = hourFormat.parse(latestHour);

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.add(Calendar.HOUR_OF_DAY, 1);
            date = calendar.getTime();

            return hourFormat.format(date);
        } catch (Exception e) {
            Log.error("FeedTimeUtil", e.getMessage());
        }

        return "";
    }

    /**
     * 在 hourStamp 之后添加顺序号
     */
    public static String appendIndex(String hourStamp, int index) {
        // For example, stamp S with index 3 becomes S-3, which isNewerThan splits back into S and
        // 3.
        return hourStamp + "-" + index;
    }

    /**
     * 判断 `hourStamp` 较 `reference` 是否更晚
     */
    public static boolean isNewerThan(String hourStamp, String reference) {
        // The empty checks come first: an empty hourStamp is never newer, and any non-empty stamp
        // beats an empty reference. Within one hour, S-2 beats S-1 and S-0 beats a bare S.
        if (TextUtils.isEmpty(hourStamp)) return false;
        if (TextUtils.isEmpty(reference)) return true;
        try {
            String[] sourceSplited = hourStamp.split("-");
            String[] targetSplited = reference.split("-");

            long sourceTime = hourFormat.parse(sourceSplited[0]).getTime();
            long targetTime = hourFormat.parse(targetSplited[0]).getTime();

            // 如果是同一个小时，需要比较
            if (sourceTime == targetTime) {
                if (sourceSplited.length > 1 && targetSplited.length > 1) {
                    return Integer.parseInt(sourceSplited[1]) > Integer.parseInt(targetSplited[1]);
                } else {
                    return sourceSplited.length > targetSplited.length;
                }

            } else {
                return sourceTime > targetTime;
            }

        } catch (ParseException e) {
            Log.error("FeedTimeUtil", e.getMessage());
            return false;
        }
    }

}
