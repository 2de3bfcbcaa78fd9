// Stand-in for Tencent RDelivery's logger (com.tencent.rdelivery): writes to android.util.Log.
package com.tencent.rdelivery.util;

import android.util.Log;

public final class Logger {
    public static final Logger INSTANCE = new Logger();

    private Logger() { }

    public static void i(String tag, String msg) { Log.i(tag, String.valueOf(msg)); }
}
