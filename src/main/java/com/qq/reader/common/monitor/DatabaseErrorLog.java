package com.qq.reader.common.monitor;

import com.qq.reader.component.logger.Logger;

/**
 * Records database failures (a file that can't be opened or written) in the log file, so they can
 * be sent with the user's logs.
 */
public class DatabaseErrorLog {
    private static final DatabaseErrorLog INSTANCE = new DatabaseErrorLog();

    private DatabaseErrorLog() {
    }

    public static DatabaseErrorLog getInstance() {
        return INSTANCE;
    }

    public void logError(Exception e) {
        if (e != null) {
            Logger.e("DatabaseErrorLog", e.getClass().getName() + ": " + e.getMessage(), true);
        }
    }
}
