package com.ixlefen.reader.zebra.log;

import android.util.Log;

/** Log of the zebra page loader, under the "Zebra" tag prefix. */
public class Logger {
    public static void info(String tag, String msg) {
        Log.i("Zebra_" + tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e("Zebra_" + tag, String.valueOf(msg));
    }
}
