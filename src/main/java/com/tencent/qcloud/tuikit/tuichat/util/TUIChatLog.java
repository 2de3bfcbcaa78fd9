/*
 * Writes to Android's log with every tag prefixed "TUIChat-", so all of the chat kit's lines can
 * be filtered together.
 */
package com.tencent.qcloud.tuikit.tuichat.util;

import android.util.Log;

public class TUIChatLog {
    private static final String PRE = "TUIChat-";

    public static void v(String tag, String msg) {
        Log.v(PRE + tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(PRE + tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(PRE + tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(PRE + tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(PRE + tag, msg);
    }
}
