/*
 * Logging sink with error and info levels, each taking tag and message.
 */
package com.qq.reader.component.offlinewebview.log;

public interface ILogger {
    void e(String tag, String msg);

    void i(String tag, String msg);
}
