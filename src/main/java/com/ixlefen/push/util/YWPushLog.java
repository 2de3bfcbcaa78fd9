/*
 * Sends push SDK messages to Logcat under one tag, but only while YWPushSDK reports debug logging.
 * showLog also shows the message as a short Toast, and printLog ignores its context and only logs.
 */
package com.ixlefen.push.util;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.ixlefen.push.YWPushSDK;

/**
 * 推送 SDK 日志：只在 YWPushSDK 的日志模式下输出；showLog 同时弹出 Toast。
 */
public class YWPushLog {

    private static final String TAG = "YWPush";

    public static void log(String msg) {
        if (YWPushSDK.isLogDebug()) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void logException(Throwable e) {
        if (YWPushSDK.isLogDebug() && e != null) {
            Log.e(TAG, e.toString(), e);
        }
    }

    public static void printLog(Context context, String msg) {
        log(msg);
    }

    public static void showLog(Context context, String msg) {
        log(msg);
        // The message has already gone to Logcat by this point, so a null context still logs and
        // only skips the Toast.
        if (YWPushSDK.isLogDebug() && context != null) {
            try {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            } catch (RuntimeException e) {
                // 无 Looper 的线程不能弹 Toast
                logException(e);
            }
        }
    }
}
