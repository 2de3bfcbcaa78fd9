/*
 * Holds the settings YAPM starts with. They are collected by the nested Builder's chained setters
 * and checked in build, which needs a non-empty appId and a non-null application. When no monitor
 * config was given, build picks one from mode. YAPMManager.init reads the result field by field,
 * copies ids and mode into shared info holders, and hands application and monitorConfig to the
 * subsystems.
 */
package com.qq.reader.apm;

import android.app.Application;
import android.text.TextUtils;

import com.qq.reader.apm.config.AbsMonitorConfig;
import com.qq.reader.apm.config.DebugModeMonitorConfig;
import com.qq.reader.apm.config.GrayReleaseModeMonitorConfig;
import com.qq.reader.apm.config.ReleaseModeMonitorConfig;
import com.qq.reader.apm.log.YAPMLog;

/**
 * 配置类
 */
public class YAPMConfiguration {

    public final String appId;
    public final String appChannel;

    public final Application application;
    /**
     * Mode is kept as given even when build falls back to the release config, so mode 5 is stored
     * as 5 alongside a ReleaseModeMonitorConfig.
     */
    public int mode;
    public int logLevel;
    public YAPMLog.ILogImp logImp;

    /**
     * Never null after build: it is either the caller's config or one chosen from mode.
     */
    public final AbsMonitorConfig monitorConfig;

    /**
     * deviceId and deviceName stay null unless set; YAPMManager copies them into DeviceInfo.qimei
     * and DeviceInfo.fallbackQimei.
     */
    public String deviceId;
    public String deviceName;
    public String userId;

    /**
     * When true, YAPMManager.init asks the report handler to flush pending data right after that
     * handler is initialised.
     */
    public boolean immediateReport;

    private YAPMConfiguration(String appId, Application application, String appChannel, int mode, int logLevel, YAPMLog.ILogImp logImp, AbsMonitorConfig monitorConfig, String deviceId, String deviceName, String userId, boolean immediateReport) {
        this.appId = appId;
        this.application = application;
        this.appChannel = appChannel;
        this.mode = mode;
        this.logLevel = logLevel;
        this.logImp = logImp;
        this.monitorConfig = monitorConfig;
        this.deviceId = deviceId;
        this.deviceName = deviceName;
        this.userId = userId;
        this.immediateReport = immediateReport;
    }

    public static class Builder {
        private String appId;
        private Application application;
        private String appChannel;
        private String deviceId;
        private String deviceName;
        /**
         * Defaults to an empty string, so an unset user id reaches UserInfo as empty rather than
         * null.
         */
        private String userId = "";

        private int logLevel = 0;

        /**
         * In build, 0 selects the release config, 1 gray release and 2 debug; it also becomes
         * YAPMInfo.environmentType, where 2 turns on the start method check.
         */
        private int mode = 0;
        private YAPMLog.ILogImp logImp;


        private boolean immediateReport;

        private AbsMonitorConfig monitorConfig;

        public Builder() {
        }

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setApplication(Application application) {
            this.application = application;
            return this;
        }

        public Builder setAppChannel(String appChannel) {
            this.appChannel = appChannel;
            return this;
        }

        public Builder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder setDeviceName(String deviceName) {
            this.deviceName = deviceName;
            return this;
        }

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setLogLevel(int logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        public Builder setMonitorConfig(AbsMonitorConfig monitorConfig) {
            this.monitorConfig = monitorConfig;
            return this;
        }

        public Builder setMode(int mode) {
            this.mode = mode;
            return this;
        }

        public Builder enableImmediateReport() {
            this.immediateReport = true;
            return this;
        }

        public YAPMConfiguration build() {
            // These checks run first, so a missing appId or application fails here with a
            // RuntimeException rather than partway through init.
            if (TextUtils.isEmpty(appId)) {
                throw new RuntimeException("YAPM init, appId is empty");
            }
            if (application == null) {
                throw new RuntimeException("YAPM init, application is null");
            }
            // An explicit config from setMonitorConfig wins; mode is only consulted when none was
            // set.
            if (null == monitorConfig) {
                switch (mode) {
                case 0: {
                    monitorConfig = new ReleaseModeMonitorConfig();
                    break;
                }
                case 1: {
                    monitorConfig = new GrayReleaseModeMonitorConfig();
                    break;
                }
                case 2: {
                    monitorConfig = new DebugModeMonitorConfig();
                    break;
                }
                // Any other mode value, negative or above 2, falls back to the release config.
                default: {
                    monitorConfig = new ReleaseModeMonitorConfig();
                    break;
                }
                }
            }
            return new YAPMConfiguration(appId, application, appChannel, mode, logLevel, logImp, monitorConfig, deviceId, deviceName, userId, immediateReport);
        }
    }
}
