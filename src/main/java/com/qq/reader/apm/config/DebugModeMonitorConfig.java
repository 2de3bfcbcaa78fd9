/*
 * Monitor config that turns on logging, reporting, uploading, local cache, trace upload and
 * sampling. It returns null for the report server URL and for the device and user id overrides,
 * and takes every other switch from AbsMonitorConfig.
 */
package com.qq.reader.apm.config;

public class DebugModeMonitorConfig extends AbsMonitorConfig {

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
