package com.qq.reader.statistics.utils;

import android.util.Log;

import com.qq.reader.statistics.Constants;

/** Log of the statistics engine; debug lines only while Constants.debugEnabled. */
public class LogUtil {
    public static void debug(String tag, String msg) {
        if (Constants.debugEnabled) {
            Log.d("Statistics_" + tag, String.valueOf(msg));
        }
    }

    public static void log(String tag, String msg) {
        Log.i("Statistics_" + tag, String.valueOf(msg));
    }
}
