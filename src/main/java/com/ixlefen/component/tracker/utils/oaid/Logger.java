/*
 * Logging helper for the OAID code that drops all output unless enabled at construction.
 * MsaOaidHelper builds one from the options' log flag, which defaults to true.
 */
package com.ixlefen.component.tracker.utils.oaid;

import android.util.Log;

class Logger {

    private boolean enabled = false;

    public Logger(boolean enable) {
        this.enabled = enable;
    }


    public void logThrowable(Throwable t) {
        if (enabled) {
            t.printStackTrace();
        }
    }

    public void logWarning(String tag, String message) {
        if (enabled) {
            Log.w(tag, message);
        }
    }
}
