/*
 * Forwards messages to the shared logger under one fixed tag, at error or info level, and drops
 * null or empty messages without logging anything.
 */
package com.qq.reader.ad.utils;

import android.text.TextUtils;

import com.qq.reader.component.logger.Logger;

public class AdBottomViewLogger {
    private static final String TAG = "AdBottomViewLogger";

    public static void logError(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        Logger.e(TAG, msg);
    }

    public static void logInfo(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        Logger.i(TAG, msg);
    }
}
