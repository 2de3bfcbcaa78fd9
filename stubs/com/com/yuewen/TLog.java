// Stand-in for the maker's TTS log (com.com.yuewen), written from its callers: lines go to android.util.Log.
package com.com.yuewen;

import android.util.Log;

public class TLog {
    private static final String TAG = "TLog";

    public static void log(String msg) { Log.i(TAG, String.valueOf(msg)); }
    public static void info(String msg) { Log.i(TAG, String.valueOf(msg)); }
    public static void debug(String msg) { Log.d(TAG, String.valueOf(msg)); }
    public static void d(String msg) { Log.d(TAG, String.valueOf(msg)); }
    public static void w(String msg) { Log.w(TAG, String.valueOf(msg)); }
    public static void error(String msg) { Log.e(TAG, String.valueOf(msg)); }
}
