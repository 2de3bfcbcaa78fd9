/*
 * Works on hour stamps in the yyyyMMddHH form. It measures seconds elapsed since a stamp, rounds
 * back to a slot start, steps forward one hour and orders stamps that may carry a "-index" suffix.
 * Every method parses and formats through one shared static format, and parse failures give 0, an
 * empty string or false.
 */
package com.qq.reader.module.feed.loader;

import android.text.TextUtils;

import com.qq.reader.common.monitor.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class FeedTimeStyleBUtil {
    private static SimpleDateFormat hourFormat = new SimpleDateFormat("yyyyMMddHH", Locale.CHINA);


    /**
     * The stamp is read as the start of its hour, so a stamp for 10:00 checked at 10:30 gives
     * 1800. A future stamp gives a negative value, and an unparsable one gives 0.
     */
    public static long secondsSince(String hourStamp) {
        long now = System.currentTimeMillis();
        long duration = 0;
        try {
            Date date = hourFormat.parse(hourStamp);
            duration = (now - date.getTime()) / 1000L;
        } catch (ParseException ignored) {

        }
        return duration;
    }


    /**
     * Hours 1 to 7 map to hour 0 of the same day; any other hour steps back one hour.
     */
    public static String roundToSlotStart(String sourceHour){
        try {
            Date date = hourFormat.parse(sourceHour);

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);

            int hour = calendar.get(Calendar.HOUR_OF_DAY);


            // Worked cases: hour 5 becomes 1, and adding 1 - 5 - 1 = -5 hours lands on 00. Hour 8
            // stays 8, and adding -1 gives 07. Hour 0 adds -1 and rolls back to 23 of the previous
            // day.
            hour = hour > 7 || hour < 1 ? hour : 1;

            calendar.add(Calendar.HOUR_OF_DAY, hour - calendar.get(Calendar.HOUR_OF_DAY) - 1);
            date = calendar.getTime();

            return hourFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }




    /**
     * 获取 latestHour 的下一个小时
     */
    public static String getNextHour(String latestHour) {
        try {
            Date date = hourFormat.parse(latestHour);

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // Calendar carries the day over, so hour 23 becomes 00 of the next day.
            calendar.add(Calendar.HOUR_OF_DAY, 1);
            date = calendar.getTime();

            return hourFormat.format(date);
        } catch (Exception e) {
            Log.error("FeedTimeUtil", e.getMessage());
        }

        return "";
    }

    /**
     * 判断 `hourStamp` 较 `reference` 是否更晚
     */
    public static boolean isNewerThan(String hourStamp, String reference) {
        // Only the part before the first "-" is parsed as the hour. Within one hour, two suffixes
        // compare as integers; otherwise a suffixed stamp beats a bare one. So H-3 beats H-2 and
        // H-0 beats H, while H against H-1 and H against H both give false. A non-numeric suffix
        // throws NumberFormatException, which is not caught here.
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
