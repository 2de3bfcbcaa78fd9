/*
 * Builds and starts Matrix from the app's monitor config. Each plugin group is added only when
 * both its config switch and its device sampling check are on. FPS, slow-method and ANR tracing
 * share one TracePlugin with startup off; startup has its own plugin; net and page-benchmark
 * plugins follow. Matrix is then initialised and every added plugin is started. A dynamic config
 * built from the same settings answers Matrix's runtime key lookups.
 */
package com.qq.reader.apm.matrix;

import android.app.Application;

import com.qq.reader.apm.config.AbsMonitorConfig;
import com.qq.reader.apm.info.DeviceInfo;
import com.qq.reader.apm.log.YAPMLog;
import com.qq.reader.apm.matrix.listener.MatrixPluginListenerImpl;
import com.qq.reader.apm.matrix.startup.YWStartupTracePlugin;
import com.qq.reader.apm.netmonitor.config.NetMonitorConfig;
import com.qq.reader.apm.netmonitor.plugin.NetPlugin;
import com.qq.reader.apm.pagebenchmark.PageBenchmarkPlugin;
import com.tencent.matrix.Matrix;
import com.tencent.matrix.trace.TracePlugin;
import com.tencent.matrix.trace.config.TraceConfig;
import com.tencent.mrs.plugin.IDynamicConfig;

public class MatrixHandler {
    private static volatile MatrixHandler instance;
    private IDynamicConfig dynamicConfig;
    private MatrixPluginListenerImpl pluginListener;
    /**
     * Set by init before the plugin listener is first built, because the listener is created from
     * it.
     */
    public Application application = null;

    private MatrixHandler() {
    }

    public static MatrixHandler getInstance() {
        if (instance == null) {
            synchronized (MatrixHandler.class) {
                if (instance == null) {
                    instance = new MatrixHandler();
                }
            }
        }
        return instance;
    }

    /**
     * Created on first use and reused afterwards, so it keeps the application value from that
     * first call.
     */
    private MatrixPluginListenerImpl getPluginListener() {
        if (pluginListener == null) {
            pluginListener = new MatrixPluginListenerImpl(application);
        }
        return pluginListener;
    }

    public void init(Application application, AbsMonitorConfig config) {
        this.application = application;
        // Built first because each TraceConfig below takes it.
        dynamicConfig = createDynamicConfig(config);

        // Each sampling check is taken once per init call; together with the config switches, the
        // results decide which plugins are built.
        boolean startupHit = DeviceInfo.isSampledAt50();
        boolean fpsHit = DeviceInfo.isSampledAt1();
        boolean evilHit = DeviceInfo.isSampledAt5();
        boolean anrHit = DeviceInfo.isSampledAt20();
        boolean netHit = DeviceInfo.isSampledAtDefault();
        boolean benchHit = DeviceInfo.isSampledAtMixed();

        Matrix.Builder builder = new Matrix.Builder(application);
        builder.patchListener(getPluginListener());

        // Logs each switch next to its sampling result, so a missing plugin can be traced to one
        // or the other.
        YAPMLog.log("YAPM.MatrixHandler", "fpsEnable:%s,sampleHit:%s\nevilMethodEnable:%s,sampleHit:%s\nanrEnable:%s,sampleHit:%s\nstartupEnable:%s,sampleHit:%s\nnetMonitorEnable:%s,sampleHit:%s\npageBenchmarkEnable:%s,sampleHit:%s", config.isFpsEnabled(), fpsHit, config.isEvilMethodEnabled(), evilHit, config.isAnrTraceEnabled(), anrHit, config.isStartupEnabled(), startupHit, config.isNetMonitorEnabled(), netHit, config.isPageBenchmarkEnabled(), benchHit);

        boolean fpsEnable = config.isFpsEnabled() && fpsHit;
        boolean evil = config.isEvilMethodEnabled() && evilHit;
        boolean anr = config.isAnrTraceEnabled() && anrHit;
        // One TracePlugin serves all three: FPS enabled and sampled with the other two off still
        // builds it, with only FPS on. Startup is forced off here because it gets its own plugin
        // below.
        if (fpsEnable || evil || anr) {
            TraceConfig traceConfig = new TraceConfig.Builder().dynamicConfig(dynamicConfig).enableFPS(fpsEnable).enableEvilMethodTrace(evil).enableStartup(false).enableAnrTrace(anr).isDebug(false).isDevEnv(false).build();
            YAPMLog.log("YAPM.MatrixHandler", "Fps、EvilMethod、Anr TraceConfig:%s", traceConfig.toString());
            TracePlugin tracePlugin = new TracePlugin(traceConfig);
            builder.plugin(tracePlugin);
        }

        if (startupHit && config.isStartupEnabled()) {
            String splashActivities = config.getSplashActivities();
            // Blank values become null: "  " is passed as null, while " a.Splash " is trimmed to
            // "a.Splash".
            if (splashActivities != null) {
                splashActivities = splashActivities.trim();
                if (splashActivities.length() == 0) {
                    splashActivities = null;
                }
            }

            TraceConfig traceConfig = new TraceConfig.Builder().dynamicConfig(dynamicConfig).enableStartup(true).splashActivities(splashActivities).isDebug(false).isDevEnv(false).build();
            YAPMLog.log("YAPM.MatrixHandler", "Startup TraceConfig:%s", traceConfig.toString());
            YWStartupTracePlugin startupTracePlugin = new YWStartupTracePlugin(traceConfig);
            builder.plugin(startupTracePlugin);
        }

        if (netHit && config.isNetMonitorEnabled()) {
            // The URL prefix black and white lists go through exactly as the config gives them.
            NetMonitorConfig netMonitorConfig = new NetMonitorConfig.Builder().setUrlPrefixBlackList(config.getUrlPrefixBlackList()).setUrlPrefixWhiteList(config.getUrlPrefixWhiteList()).build();
            YAPMLog.log("YAPM.MatrixHandler", "netMonitorConfig:%s", netMonitorConfig.toString());
            NetPlugin netPlugin = new NetPlugin(netMonitorConfig);
            builder.plugin(netPlugin);
        }

        // Unlike the other plugins, this one takes no config.
        if (config.isPageBenchmarkEnabled() && benchHit) {
            PageBenchmarkPlugin pageBenchmarkPlugin = new PageBenchmarkPlugin();
            builder.plugin(pageBenchmarkPlugin);
        }

        // Every plugin has to be on the builder before build, and Matrix.with() works only after
        // Matrix.init, so startAllPlugins comes last.
        Matrix.init(builder.build());
        Matrix.with().startAllPlugins();
    }

    /**
     * Each lookup reads config at the moment Matrix asks, so it reflects the current values. Keys
     * are compared by enum name against a fixed set, and any other key returns def.
     */
    private IDynamicConfig createDynamicConfig(final AbsMonitorConfig config) {
        return new IDynamicConfig() {
            @Override
            public boolean get(String key, boolean def) {
                if (IDynamicConfig.ExptEnum.clicfg_matrix_trace_fps_enable.name().equals(key)) {
                    return config.isFpsEnabled();
                }
                if (IDynamicConfig.ExptEnum.clicfg_matrix_trace_evil_method_enable.name().equals(key)) {
                    return config.isEvilMethodEnabled();
                }
                if (IDynamicConfig.ExptEnum.clicfg_matrix_trace_anr_enable.name().equals(key)) {
                    return config.isAnrTraceEnabled();
                }
                if (IDynamicConfig.ExptEnum.clicfg_matrix_trace_startup_enable.name().equals(key)) {
                    return config.isStartupEnabled();
                }
                if (IDynamicConfig.ExptEnum.clicfg_matrix_io_file_io_main_thread_enable.name().equals(key)) {
                    return config.isCrashReportEnabled();
                }
                if (IDynamicConfig.ExptEnum.clicfg_matrix_io_small_buffer_enable.name().equals(key)) {
                    return config.isAnrMonitorEnabled();
                }
                if (IDynamicConfig.ExptEnum.clicfg_matrix_io_repeated_read_enable.name().equals(key)) {
                    return config.isBlockMonitorEnabled();
                }
                if (IDynamicConfig.ExptEnum.clicfg_matrix_io_closeable_leak_enable.name().equals(key)) {
                    return config.isMemoryMonitorEnabled();
                }

                return def;
            }

            // Thresholds and the FPS time slice come from the config's int getters; an unknown key
            // falls back to def.
            @Override
            public int get(String key, int def) {
                if (IDynamicConfig.ExptEnum.clicfg_matrix_io_main_thread_enable_threshold.name().equals(key)) {
                    return config.getMaxEventCount();
                }
                if (IDynamicConfig.ExptEnum.clicfg_matrix_io_small_buffer_threshold.name().equals(key)) {
                    return config.getMaxPayloadBytes();
                }
                if (IDynamicConfig.ExptEnum.clicfg_matrix_io_repeated_read_threshold.name().equals(key)) {
                    return config.getRetryCount();
                }
                if (IDynamicConfig.ExptEnum.clicfg_matrix_trace_fps_time_slice.name().equals(key)) {
                    return config.getTimeoutMs();
                }
                if (IDynamicConfig.ExptEnum.clicfg_matrix_trace_evil_method_threshold.name().equals(key)) {
                    return config.getWarnThresholdMs();
                }

                return def;
            }

            // The long, float and String lookups always return the caller's default.
            @Override
            public long get(String key, long def) {
                return def;
            }

            @Override
            public float get(String key, float def) {
                return def;
            }

            @Override
            public String get(String key, String def) {
                return def;
            }
        };
    }

}
