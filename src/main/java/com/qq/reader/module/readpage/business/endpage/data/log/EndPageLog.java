package com.qq.reader.module.readpage.business.endpage.data.log;

import com.qq.reader.component.logger.Logger;

/**
 * The end page's error log: what went wrong while the end page refreshed the book (a missing welfare info or
 * online tag, an empty toast), written to the log file as well.
 */
public final class EndPageLog {

    private EndPageLog() {
    }

    public static void error(String tag, String msg) {
        Logger.e(tag, "[EndPage] " + msg, true);
    }
}
