package com.qq.reader.common.config;

import android.content.SharedPreferences;

import com.ixlefen.component.kvstorage.KVStorage;

import java.util.Calendar;

/**
 * Day counters of the reading screen's daily VIP tip: currentDay is today (days since the epoch,
 * in local time) and lastTipDay the day the tip was last shown (kept in the "READERCONFIG"
 * preferences). The tip is due while currentDay > lastTipDay; markTipShown records today.
 */
public class ReaderConfig {
    private static final String PREFS = "READERCONFIG";
    private static final String KEY_LAST_TIP_DAY = "lastVipTipDay";

    public static int currentDay = today();
    public static int lastTipDay = prefs().getInt(KEY_LAST_TIP_DAY, 0);

    private static SharedPreferences prefs() {
        return KVStorage.getPreferences(PREFS);
    }

    /** Days since the epoch of the local date. */
    public static int today() {
        Calendar c = Calendar.getInstance();
        long local = c.getTimeInMillis() + c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET);
        return (int) (local / (24L * 60 * 60 * 1000));
    }

    /** Records that the daily tip was shown today. */
    public static void markTipShown() {
        currentDay = today();
        lastTipDay = currentDay;
        KVStorage.apply(KVStorage.getEditor(PREFS).putInt(KEY_LAST_TIP_DAY, lastTipDay));
    }
}
