package com.qq.reader.apm.matrix.startup;

import android.app.Application;

import com.tencent.matrix.plugin.Plugin;
import com.tencent.matrix.plugin.PluginListener;
import com.tencent.matrix.trace.config.TraceConfig;

/**
 * The Matrix plugin of the app's own startup tracing: it creates a {@link YWStartupTracer} from
 * the startup trace config, starts tracing with the plugin and stops it with the plugin. The tracer
 * reports its startup issues through this plugin.
 */
public class YWStartupTracePlugin extends Plugin {
    private final TraceConfig traceConfig;
    private YWStartupTracer startupTracer;

    public YWStartupTracePlugin(TraceConfig config) {
        this.traceConfig = config;
    }

    @Override
    public void init(Application app, PluginListener listener) {
        super.init(app, listener);
        startupTracer = new YWStartupTracer(traceConfig);
    }

    @Override
    public void start() {
        super.start();
        if (startupTracer != null) {
            startupTracer.onStartTrace();
        }
    }

    @Override
    public void stop() {
        super.stop();
        if (startupTracer != null) {
            startupTracer.onCloseTrace();
        }
    }

    @Override
    public String getTag() {
        return "YWStartupTrace";
    }
}
