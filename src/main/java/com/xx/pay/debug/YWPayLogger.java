/*
 * Forwards pay-module messages to the logger held by the YWPayRunTime singleton, always under the
 * tag "YWPayLogger" with the text "action:<tag>, result:<result>"; if the runtime or its logger is
 * null, the message is dropped without error.
 */
package com.xx.pay.debug;

import com.xx.pay.payinject.ILogger;
import com.xx.pay.runtime.YWPayRunTime;

public class YWPayLogger {

    public static void logInfo(String tAG, String result) {

        YWPayRunTime payRunTime = YWPayRunTime.getInstance();
        if(payRunTime == null)
        {
            return;
        }
        ILogger iLogger = payRunTime.getLogger();
        if(iLogger == null)
        {
            return;
        }

        iLogger.printLog("YWPayLogger", "action:" + tAG + ", result:" + result, true);
    }

    public static void logWarning(String tAG, String result) {

        YWPayRunTime payRunTime = YWPayRunTime.getInstance();
        if(payRunTime == null)
        {
            return;
        }
        ILogger iLogger = payRunTime.getLogger();
        if(iLogger == null)
        {
            return;
        }
        // Warnings go through printError instead of printLog.
        iLogger.printError("YWPayLogger", "action:" + tAG + ", result:" + result, true);
    }
}
