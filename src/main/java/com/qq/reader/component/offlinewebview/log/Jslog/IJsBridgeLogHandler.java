/*
 * Receives a JS bridge log entry as one plain string.
 */
package com.qq.reader.component.offlinewebview.log.Jslog;

public interface IJsBridgeLogHandler {
    void log(String log);
}
