package com.qq.reader.module.dump;

import com.qq.reader.component.logger.Logger;

/**
 * The steps of the crash-log upload (dump) flow, written to the app's log file, so the next
 * uploaded log shows how the last upload went.
 */
public class DumpLogUtil {
    private static final String TAG = "DumpLog";

    public static void log(String msg) {
        Logger.i(TAG, msg, true);
    }
}
