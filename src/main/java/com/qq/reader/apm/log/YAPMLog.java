/*
 * Routes the APM module's log calls through a level filter to a pluggable ILogImp or, when none is
 * set, to logcat. The formatting methods build the message with text, and print drops anything
 * below the current level before choosing the matching sink method. The level and the sink are
 * volatile statics, so a change made on any thread is seen by the next call.
 */
package com.qq.reader.apm.log;

import android.util.Log;

/**
 * Log of the APM module. Messages below the set level are dropped (0 debug, 1 info, 2 warn,
 * 3 error); the rest go to the app's ILogImp, or to logcat when none is set.
 */
public class YAPMLog {
    public static final int LEVEL_DEBUG = 0;
    public static final int LEVEL_INFO = 1;
    public static final int LEVEL_WARN = 2;
    public static final int LEVEL_ERROR = 3;

    public interface ILogImp {
        void d(String tag, String msg);

        void i(String tag, String msg);

        void w(String tag, String msg);

        void e(String tag, String msg);
    }

    private static volatile ILogImp logImp;
    /**
     * Starts at debug, the lowest level, so every message passes until setLogLevel raises it.
     */
    private static volatile int logLevel = LEVEL_DEBUG;

    public static void setLogImp(ILogImp imp) {
        logImp = imp;
    }

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    /** With arguments and a format with %: formatted; otherwise the arguments are appended. */
    private static String text(String format, Object... args) {
        // Nothing to format; a null format is printed as "null".
        if (args == null || args.length == 0 || format == null) {
            return String.valueOf(format);
        }
        if (format.contains("%")) {
            try {
                // Example: text("loaded %d items", 3) gives "loaded 3 items".
                return String.format(format, args);
            } catch (RuntimeException ignored) {
                // falls through to plain joining
            }
        }
        // Example: text("done", 3, "x") gives "done 3 x". A format whose % does not fit the
        // arguments also ends up here.
        StringBuilder sb = new StringBuilder(format);
        for (Object arg : args) {
            sb.append(' ').append(arg);
        }
        return sb.toString();
    }

    private static void print(int level, String tag, String msg) {
        // For example, after setLogLevel(LEVEL_WARN), debug and info calls return here.
        if (level < logLevel) {
            return;
        }
        // Read once, so the null check and the call use the same sink even if setLogImp runs in
        // between.
        ILogImp imp = logImp;
        if (imp != null) {
            switch (level) {
                case LEVEL_DEBUG: imp.d(tag, msg); break;
                case LEVEL_INFO: imp.i(tag, msg); break;
                case LEVEL_WARN: imp.w(tag, msg); break;
                // Any level above warn goes to e.
                default: imp.e(tag, msg); break;
            }
        } else {
            Log.println(level == LEVEL_DEBUG ? Log.DEBUG : level == LEVEL_INFO ? Log.INFO
                    : level == LEVEL_WARN ? Log.WARN : Log.ERROR, tag, msg);
        }
    }

    public static void debug(String tag, String format, Object... args) {
        print(LEVEL_DEBUG, tag, text(format, args));
    }

    public static void d(String tag, String msg) {
        // The message is passed through unchanged; a % in it is not formatted.
        print(LEVEL_DEBUG, tag, msg);
    }

    public static void log(String tag, String format, Object... args) {
        print(LEVEL_DEBUG, tag, text(format, args));
    }

    public static void info(String tag, String format, Object... args) {
        print(LEVEL_INFO, tag, text(format, args));
    }

    public static void warn(String tag, String format, Object... args) {
        print(LEVEL_WARN, tag, text(format, args));
    }
}
