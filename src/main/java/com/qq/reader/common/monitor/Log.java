/*
 * Wraps Logger with build-time switches. debug, info and warn pass to Logger only when
 * debugEnabled is set, and error only when errorEnabled is set; null messages are dropped. Both
 * switches take Debug.testBuild once, when the class loads. d and e simply forward to debug and
 * error.
 */
package com.qq.reader.common.monitor;

import com.qq.reader.component.logger.Logger;
import com.xx.reader.appconfig.Debug;

/**
 * 客户端执行日志工具类，仅在测试构建时输出。
 *
 */
@Deprecated
public class Log {
    
    private static boolean errorEnabled = Debug.testBuild;
    private static boolean debugEnabled = Debug.testBuild;

    private static long timestamp = 0;
    
    public static void debug(String tag, String message) {

        if (debugEnabled && message != null) {

            Logger.d(tag, message);
        }
    }

    public static void d(String tag, String message) {
        debug(tag, message);
    }

    public static void e(String tag, String message) {
        error(tag, message);
    }

    public static void info(String tag, String message) {

        if (debugEnabled && message != null) {

            Logger.i(tag, message);
        }
    }

    public static void warn(String tag, String message) {

        if (debugEnabled && message != null) {

            Logger.w(tag, message);
        }
    }

    public static void error(String tag, String message) {

        if (errorEnabled && message != null) {

            Logger.e(tag, message);
        }
    }
    
    /**
     * This is gated by debugEnabled, not errorEnabled. The exception's message is appended
     * straight after message, with no separator.
     */
    public static void errorWithException(String tag, String message, Exception e) {

        if (debugEnabled) {

            Logger.e(tag, message + e.getMessage());                  
        }
    }
}
