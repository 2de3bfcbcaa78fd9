/*
 * Forwards the offline web component's error and info logs to the app Logger, passing false as the
 * third argument on each call.
 */
package com.qq.reader.common.offline;

import com.qq.reader.component.logger.Logger;
import com.qq.reader.component.offlinewebview.log.ILogger;

public class OfflineLoggerAgent implements ILogger {
    @Override
    public void e(String tag, String msg) {
        Logger.e(tag, msg, false);
    }

    @Override
    public void i(String tag, String msg) {
        Logger.i(tag, msg, false);
    }
}
