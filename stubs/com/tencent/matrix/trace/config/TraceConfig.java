// Stand-in for Tencent Matrix (APM, com.tencent.matrix): not rebuilt; plugins run, but no method tracing is instrumented.
package com.tencent.matrix.trace.config;

import com.tencent.mrs.plugin.IDynamicConfig;

import java.util.HashSet;
import java.util.Set;

public class TraceConfig {
    public IDynamicConfig dynamicConfig;
    public boolean defaultFpsEnable;
    public boolean defaultMethodTraceEnable;
    public boolean defaultStartupEnable;
    public boolean defaultAnrEnable;
    public boolean isDebug;
    public boolean isDevEnv;
    public String splashActivities;
    public Set<String> splashActivitiesSet;

    /**
     * Answers only the builder's value, whereas Matrix's TraceConfig asks dynamicConfig for
     * clicfg_matrix_trace_startup_enable and uses this value only as the default.
     */
    public boolean isStartupEnable() { return defaultStartupEnable; }
    public Set<String> getSplashActivities() { return splashActivitiesSet; }
    public int getColdStartupThresholdMs() {
        return dynamicConfig == null ? com.tencent.matrix.trace.constants.Constants.DEFAULT_STARTUP_THRESHOLD_MS_COLD
                : dynamicConfig.get("clicfg_matrix_trace_app_start_up_threshold", com.tencent.matrix.trace.constants.Constants.DEFAULT_STARTUP_THRESHOLD_MS_COLD);
    }
    public int getWarmStartupThresholdMs() {
        return dynamicConfig == null ? com.tencent.matrix.trace.constants.Constants.DEFAULT_STARTUP_THRESHOLD_MS_WARM
                : dynamicConfig.get("clicfg_matrix_trace_warm_app_start_up_threshold", com.tencent.matrix.trace.constants.Constants.DEFAULT_STARTUP_THRESHOLD_MS_WARM);
    }

    @Override
    public String toString() {
        return "fps:" + defaultFpsEnable + " method:" + defaultMethodTraceEnable + " startup:" + defaultStartupEnable
                + " anr:" + defaultAnrEnable + " debug:" + isDebug + " dev:" + isDevEnv + " splash:" + splashActivities;
    }

    public static class Builder {
        private final TraceConfig config = new TraceConfig();

        public Builder dynamicConfig(IDynamicConfig dynamicConfig) { config.dynamicConfig = dynamicConfig; return this; }
        public Builder enableFPS(boolean enable) { config.defaultFpsEnable = enable; return this; }
        public Builder enableEvilMethodTrace(boolean enable) { config.defaultMethodTraceEnable = enable; return this; }
        public Builder enableStartup(boolean enable) { config.defaultStartupEnable = enable; return this; }
        public Builder enableAnrTrace(boolean enable) { config.defaultAnrEnable = enable; return this; }
        public Builder isDebug(boolean isDebug) { config.isDebug = isDebug; return this; }
        public Builder isDevEnv(boolean isDevEnv) { config.isDevEnv = isDevEnv; return this; }

        public Builder splashActivities(String activities) {
            config.splashActivities = activities;
            config.splashActivitiesSet = new HashSet<>();
            if (activities != null) for (String s : activities.split(";")) if (!s.isEmpty()) config.splashActivitiesSet.add(s);
            return this;
        }

        public TraceConfig build() { return config; }
    }
}
