package com.qq.reader.module.readpage.business.endpage.data.log;

import com.qq.reader.component.logger.Logger;

/**
 * The end page's trace log: the steps the end page and its vote dialog take (welfare flag, chapter uuid),
 * written to the log file as well.
 */
public final class EndPageLogger {

    private EndPageLogger() {
    }

    public static void log(String tag, String msg) {
        Logger.i(tag, "[EndPage] " + msg, true);
    }
}
