package com.xx.pay.util;

import com.xx.pay.debug.YWPayLogger;

/** Log of the pay screens, written through the pay runtime's logger. */
public class PayLogger {

    public static void log(String tag, String msg) {
        YWPayLogger.logInfo(tag, msg);
    }
}
