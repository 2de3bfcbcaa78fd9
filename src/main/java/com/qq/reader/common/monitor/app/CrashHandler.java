package com.qq.reader.common.monitor.app;

import android.util.Log;

/**
 * Reports an exception that was caught and handled, so it shows in the logs with its stack.
 */
public class CrashHandler {

    public static void reportException(Throwable t) {
        Log.e("CrashHandler", "caught exception", t);
    }
}
