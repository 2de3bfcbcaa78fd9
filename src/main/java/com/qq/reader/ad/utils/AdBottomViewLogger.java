package com.qq.reader.ad.utils;

import android.text.TextUtils;

import com.qq.reader.component.logger.Logger;

public class AdBottomViewLogger {
    private static final String TAG = "AdBottomViewLogger";

    public static void logError(String str) {
        if (TextUtils.isEmpty(str)) {
            return;
        }
        Logger.e(TAG, str);
    }

    public static void logInfo(String str) {
        if (TextUtils.isEmpty(str)) {
            return;
        }
        Logger.i(TAG, str);
    }
}
