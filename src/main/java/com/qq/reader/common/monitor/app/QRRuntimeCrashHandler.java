/*
 * Decides which main-thread crashes the app survives. Two cases are swallowed. The first is a
 * window BadTokenException about an activity that is no longer running, which is also logged and
 * reported as a statistic. The second is a ClassNotFoundException linked to a receiver that could
 * not be instantiated. Every other throwable is left to the normal crash path.
 */
package com.qq.reader.common.monitor.app;

import android.text.TextUtils;
import android.view.WindowManager;

import com.qq.reader.component.logger.Logger;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.rdm.RDM;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

public class QRRuntimeCrashHandler implements RuntimeCrashCatcher.RuntimeCrashHandler {

    /**
     * Prints the throwable's stack, then prints each cause in the chain again, all into one string
     * prefixed with the throwable's toString.
     */
    private String formatThrowable(Throwable throwable) {
        StringWriter trace = new StringWriter();
        PrintWriter pw = new PrintWriter(trace);
        throwable.printStackTrace(pw);
        Throwable next = throwable.getCause();
        while (next != null) {
            next.printStackTrace(pw);
            next = next.getCause();
        }
        String stack = trace.toString();
        pw.close();
        return "error : " + throwable.toString() + "  \n trace : " + stack;
    }

    @Override
    public boolean handleCrash(Thread thread, Throwable e) {
        // Only a BadTokenException whose message contains "is your activity running" is handled.
        // Reporting errors are ignored, so the crash is still swallowed.
        if (e instanceof WindowManager.BadTokenException) {
            String errorMsg = e.getMessage();
            if (!TextUtils.isEmpty(errorMsg) && errorMsg.contains("is your activity running")) {
                try {
                    String realErrorMsg = formatThrowable(e);
                    Logger.w("QRRuntimeCrashHandler", realErrorMsg);
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("message", realErrorMsg);
                    RDM.stat("event_activity_badtoken_crash", params, ReaderApplication.getApplicationImp());
                } catch (Throwable throwable) {
                    // ignore
                }
                return true;
            }
        } else if (e instanceof ClassNotFoundException) {
            try {
                Throwable cause = e.getCause();
                // Only the exception itself and its direct cause are checked. The text must match
                // exactly, with one space after the colon.
                if (e.toString().contains("java.lang.RuntimeException: Unable to instantiate receiver")) {
                    return true;
                } else if (cause != null && cause.toString().contains("java.lang.RuntimeException: Unable to instantiate receiver")) {
                    return true;
                }
            } catch (Throwable throwable) {
                // ignore
            }
        }
        // Everything else returns false, including a BadTokenException with any other message, so
        // the catcher rethrows it.
        return false;
    }

}
