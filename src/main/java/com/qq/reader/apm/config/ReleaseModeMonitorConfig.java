/*
 * Monitor config with logging, reporting and uploading off, but local cache, trace upload and
 * sampling on. The report server URL and the id overrides are null, and the remaining switches
 * come from AbsMonitorConfig.
 */
package com.qq.reader.apm.config;

public class ReleaseModeMonitorConfig extends AbsMonitorConfig {

    @Override
    public boolean isLogEnabled() {
        return false;
    }

    @Override
    public boolean isReportEnabled() {
        return false;
    }

    @Override
    public boolean isUploadEnabled() {
        return false;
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
