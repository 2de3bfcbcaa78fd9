/*
 * Static logging front that forwards to one ILogOutput installed with setLogOutput. Each method
 * does nothing while no output is set, so logging stays silently off until then; callers can check
 * isLogEnabled to skip building costly messages.
 */
package com.ixlefen.reader.engine.log;

import com.ixlefen.reader.engine.common.ILogOutput;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ReadLog {
    private static ILogOutput logOutput;

    public static void setLogOutput(ILogOutput output) {
        logOutput = output;
    }

    public static void logInfo(String tag, String info) {
        // Copying the static field into a local means a concurrent setLogOutput(null) between the
        // check and the call cannot cause a NullPointerException.
        ILogOutput output = logOutput;
        if(output != null) {
            output.debug(tag, info, false);
        }
    }

    public static void logInfoFlagged(String tag, String info, boolean flagged) {
        ILogOutput output = logOutput;
        if(output != null) {
            output.debug(tag, info, flagged);
        }
    }

    public static void logWarn(String tag, String info) {
        ILogOutput output = logOutput;
        if(output != null) {
            output.info(tag, info, false);
        }

    }

    @Deprecated
    public static void logWarnFlagged(String tag, String info, boolean flagged) {
        ILogOutput output = logOutput;
        if(output != null) {
            output.info(tag, info, flagged);
        }

    }

    public static void logError(String tag, String info) {
        ILogOutput output = logOutput;
        if(output != null) {
            output.verbose(tag, info, false);
        }

    }

    public static void logDebug(String tag, String info) {
        ILogOutput output = logOutput;
        if(output != null) {
            output.error(tag, info, false);
        }

    }

    public static boolean isLogEnabled() {
        return logOutput != null;
    }

    /**
     * Renders the whole stack trace into one string through a StringWriter and sends it as a
     * single error entry, flagged true, under the fixed tag "ReadLog".
     */
    public static void logThrowable(Throwable throwable) {
        if(logOutput != null) {
            StringWriter stringWriter = new StringWriter();
            throwable.printStackTrace(new PrintWriter(stringWriter));
            logOutput.error("ReadLog", stringWriter.toString(), true);
        }

    }
}
