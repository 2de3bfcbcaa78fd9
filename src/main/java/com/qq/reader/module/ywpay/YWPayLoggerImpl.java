/*
 * Routes the payment module's log calls to the app Logger, debug for printLog and error for
 * printError, passing isRelease through.
 */
package com.qq.reader.module.ywpay;

import com.qq.reader.component.logger.Logger;
import com.xx.pay.payinject.ILogger;

public class YWPayLoggerImpl implements ILogger {

    @Override
    public void printLog(String tag, String msg, boolean isRelease) {
        Logger.d(tag, msg, isRelease);
    }

    @Override
    public void printError(String tag, String msg, boolean isRelease) {
        Logger.e(tag, msg, isRelease);
    }


}
