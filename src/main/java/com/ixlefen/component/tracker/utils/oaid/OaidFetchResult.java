/*
 * Result of one OAID fetch: the SDK or local status code with its message, the identifiers if they
 * arrived, and whether the wait ran out. It is filled in two steps, setResult after initialisation
 * and setInfo after the wait.
 */
package com.ixlefen.component.tracker.utils.oaid;

import androidx.annotation.Nullable;

public class OaidFetchResult {

    private int code;
    private String message;
    /**
     * Null when initialisation failed, or when the wait timed out or was interrupted.
     */
    @Nullable
    private OaidInfo info;
    private boolean timedOut;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Nullable
    public OaidInfo getInfo() {
        return info;
    }

    public void setResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public void setInfo(@Nullable OaidInfo info) {
        this.info = info;
    }

    public void setTimedOut(boolean timedOut) {
        this.timedOut = timedOut;
    }

}
