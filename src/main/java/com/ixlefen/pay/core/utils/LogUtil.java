/*
 * Writes debug, error and exception lines to the Android log under one tag.
 */
package com.ixlefen.pay.core.utils;

import android.util.Log;

/** The pay SDK's log. */
public class LogUtil {

    private static final String TAG = "YWPay";

    public static void d(String msg) {
        // String.valueOf turns a null message into "null" instead of failing.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void exception(Throwable t) {
        Log.e(TAG, "exception", t);
    }
}
