/*
 * Static logging facade that forwards debug, info, warn and error messages to the one ILogger
 * installed with setLogger. Until a logger is set, or after it is set to null, every message is
 * silently dropped. It also turns a Throwable's stack trace into a string, so a trace can pass
 * through these text-only methods.
 */
package com.qq.reader.wxtts.log;

import androidx.annotation.Nullable;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 日志输出类<br>
 */
public class Log {
    @Nullable
    private static ILogger logger;

    public static void debug(String tag, String msg){
        // Copying the field to a local makes the null check and the call use the same reference,
        // even if setLogger runs in between.
        ILogger current = logger;
        if(current != null){
            current.d(tag,msg);
        }
    }

    public static void error(String tag,String msg){
        ILogger current = logger;
        if(current != null){
            current.e(tag,msg);
        }
    }

    /**
     * Closing a StringWriter has no effect, so the text read before the close calls stays valid.
     */
    public static String stackTraceToString(Throwable throwable){
        String errorInfo = "";
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        throwable.printStackTrace(printWriter);
        errorInfo = stringWriter.toString();

        try {
            stringWriter.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            printWriter.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return errorInfo;
    }

    public static void info(String tag, String msg){
        ILogger current = logger;
        if(current != null){
            current.i(tag,msg);
        }
    }

    public static void setLogger(ILogger logger) {
        Log.logger = logger;
    }

    public static void warn(String tag, String msg){
        ILogger current = logger;
        if(current != null){
            current.w(tag,msg);
        }
    }

}
