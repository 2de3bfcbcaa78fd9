package com.qq.reader.common.debug;

import com.qq.reader.component.logger.Logger;

/**
 * Developer traces of the older screens: written to the debug log under the tag "DebugLog".
 */
public class DebugLog {
    private static final String TAG = "DebugLog";

    public static void log(Object msg) {
        Logger.d(TAG, String.valueOf(msg));
    }
}
