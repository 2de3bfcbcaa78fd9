/*
 * Settings read by MsaOaidHelper. The app id is passed to the certificate load, and the log switch
 * controls its Logger and the SDK's own logging. The timeout is used both as the SDK global
 * timeout and, in milliseconds, as the wait on the result queue.
 */
package com.ixlefen.component.tracker.utils.oaid;

import androidx.annotation.NonNull;

public class OAIDTrackerOptions {

    @NonNull
    private String appId = "";
    private boolean logEnabled = true;
    /**
     * Milliseconds for the queue wait, so callers block up to two seconds by default.
     */
    private long timeout = 2000;
    private boolean cacheEnabled = true;
    private boolean legacyMode = false;
    private boolean silent = false;

    @NonNull
    public String getAppId() {
        return appId;
    }

    public long getTimeout() {
        return timeout;
    }

    public boolean isLogEnabled() {
        return logEnabled;
    }

    public void setAppId(@NonNull String appId) {
        this.appId = appId;
    }

    public void setLogEnabled(boolean logEnabled) {
        this.logEnabled = logEnabled;
    }


    public void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }
}
