/*
 * Static logging facade in which every static method forwards to one replaceable AdLogImp sink. By
 * default that sink writes to Android's Log at the matching level. setImp swaps the sink for every
 * caller at once, and because each forwarding method checks for null, setting it to null silences
 * all logging. The default sink treats the message as a String.format pattern only when arguments
 * are given.
 */
package com.ixlefen.cooperate.adsdk.log;

import android.util.Log;

public class AdLog {

    /**
     * Pluggable sink. One installed through setImp receives the raw message and arguments and must
     * do its own formatting.
     */
    public interface AdLogImp {
        void debug(String tag, String message, Object... params);

        void error(String tag, String message, Object... params);

        void info(String tag, String message, Object... params);

        void logThrowable(String tag, Throwable tr, String format, Object... args);

        void warn(String tag, String message, Object... params);
    }

    /**
     * Active sink read by every static method. It starts as defaultImp through the static block.
     */
    private static AdLogImp imp;
    private static AdLogImp defaultImp = new AdLogImp() {
        @Override
        public void debug(String tag, String message, Object... params) {
            // Without arguments the message is logged verbatim, so a literal '%' is harmless. With
            // arguments, e.g. ("id=%d", 5), it logs "id=5".
            Log.d(tag, params == null || params.length == 0 ? message : String.format(message, params));
        }

        @Override
        public void error(String tag, String message, Object... params) {
            Log.e(tag, params == null || params.length == 0 ? message : String.format(message, params));
        }

        @Override
        public void info(String tag, String message, Object... params) {
            Log.i(tag, params == null || params.length == 0 ? message : String.format(message, params));
        }

        @Override
        public void warn(String tag, String message, Object... params) {
            Log.w(tag, params == null || params.length == 0 ? message : String.format(message, params));
        }

        @Override
        public void logThrowable(String tag, Throwable tr, String format, Object... args) {
            // Formats only when arguments exist, matching the other levels.
            if (args != null && args.length != 0) {
                format = String.format(format, args);
            }

            // A null message becomes empty, so the entry holds just the separator and the stack
            // trace.
            format = format == null ? "" : format;
            // Message and stack trace go out as one error-level entry, joined by two spaces.
            Log.e(tag, format + "  " + Log.getStackTraceString(tr));
        }
    };

    static {
        imp = defaultImp;
    }

    public static void debug(String tag, String message, Object... params) {
        if (imp != null) {
            imp.debug(tag, message, params);
        }
    }

    public static void error(String tag, String message, Object... params) {
        if (imp != null) {
            imp.error(tag, message, params);
        }
    }

    public static void info(String tag, String message, Object... params) {
        if (imp != null) {
            imp.info(tag, message, params);
        }
    }

    public static void logThrowable(String tag, Throwable e, String format, Object... args) {
        if (imp != null) {
            imp.logThrowable(tag, e, format, args);
        }
    }

    /**
     * Replaces the sink for all later calls from any caller, and null turns logging off.
     */
    public static void setImp(AdLogImp imp) {
        AdLog.imp = imp;
    }

    public static void warn(String tag, String message, Object... params) {
        if (imp != null) {
            imp.warn(tag, message, params);
        }
    }


    /**
     * Private constructor, because the class is used only through its static methods.
     */
    private AdLog() {
    }


}
