package com.qq.reader.apm.config;

/**
 * The APM monitor's switches for one release mode (debug, gray release, release): logging,
 * reporting and upload, local cache, sampling, trace upload, and the report server and ids that
 * replace the configured ones (null keeps them).
 */
public interface IMonitorConfig {

    boolean isLogEnabled();

    boolean isReportEnabled();

    boolean isUploadEnabled();

    boolean isLocalCacheEnabled();

    String getReportServerUrl();

    boolean isTraceUploadEnabled();

    String getDeviceIdOverride();

    String getUserIdOverride();

    boolean isSampleEnabled();
}
