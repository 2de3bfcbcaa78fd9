/*
 * Sends tab info and error messages to the shared logger under one tag, formatted as "action:key,
 * result:value".
 */
package com.qq.reader.common.widget.tab;

import com.qq.reader.component.logger.Logger;

public class MainTabLogger {
    public static void logInfo(String key, String value) {
        Logger.i("MainTabLogger", "action:" + key + ", result:" + value, true);
    }

    public static void logError(String key, String value) {
        Logger.e("MainTabLogger", "action:" + key + ", result:" + value, true);
    }
}
