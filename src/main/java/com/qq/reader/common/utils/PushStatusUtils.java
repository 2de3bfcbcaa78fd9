package com.qq.reader.common.utils;

import android.content.Context;

import com.ixlefen.component.kvstorage.KVStorage;
import com.qq.reader.common.config.ReaderConfig;

/**
 * The daily report of whether the user lets the app notify: due once a day (the day of the last
 * report is kept in the preferences "PUSHSTATUS"); needReport answers and, when due, takes the
 * day.
 */
public class PushStatusUtils {
    private static final String PREFS = "PUSHSTATUS";
    private static final String KEY_LAST_DAY = "lastReportDay";

    public static synchronized boolean needReport(Context context) {
        int today = ReaderConfig.today();
        if (KVStorage.getPreferences(PREFS).getInt(KEY_LAST_DAY, -1) == today) {
            return false;
        }
        KVStorage.apply(KVStorage.getEditor(PREFS).putInt(KEY_LAST_DAY, today));
        return true;
    }
}
