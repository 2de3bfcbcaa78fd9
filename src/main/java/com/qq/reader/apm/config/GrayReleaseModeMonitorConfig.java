/*
 * Monitor config that returns the same values as DebugModeMonitorConfig: logging, reporting,
 * uploading, local cache, trace upload and sampling are on. The server URL and id overrides are
 * null, and the other switches come from AbsMonitorConfig.
 */
package com.qq.reader.apm.config;

public class GrayReleaseModeMonitorConfig extends AbsMonitorConfig {

    @Override
    public boolean isLogEnabled() {
        return true;
    }

    @Override
    public boolean isReportEnabled() {
        return true;
    }

    @Override
    public boolean isUploadEnabled() {
        return true;
    }

    @Override
    public boolean isLocalCacheEnabled() {
        return true;
    }

    @Override
    public String getReportServerUrl() {
        return null;
    }

    @Override
    public boolean isTraceUploadEnabled() {
        return true;
    }

    @Override
    public String getDeviceIdOverride() {
        return null;
    }

    @Override
    public String getUserIdOverride() {
        return null;
    }

    @Override
    public boolean isSampleEnabled() {
        return true;
    }
}
