/*
 * Matrix plugin that connects network monitoring to the plugin lifecycle. The constructor only
 * stores the config. init creates the NetworkTracer, which also passes the config to
 * NetWorkTracker, so init has to run before start or stop. start and stop forward to the tracer
 * only when the plugin is supported. Most other overrides delegate straight to Plugin, and getTag
 * returns a fixed tag.
 */
package com.qq.reader.apm.netmonitor.plugin;

import android.app.Application;

import com.qq.reader.apm.netmonitor.config.NetMonitorConfig;
import com.qq.reader.apm.netmonitor.tracer.NetworkTracer;
import com.tencent.matrix.plugin.Plugin;
import com.tencent.matrix.plugin.PluginListener;
import com.tencent.matrix.report.Issue;
import com.tencent.matrix.util.MatrixLog;

import org.json.JSONObject;

public class NetPlugin extends Plugin {

    private NetMonitorConfig config;
    private NetworkTracer tracer;

    public NetPlugin(NetMonitorConfig config) {
        this.config = config;
    }


    @Override
    public void init(Application app, PluginListener listener) {
        super.init(app, listener);
        // The tracer is created here, not in the constructor; start or stop before init would
        // reach a null tracer.
        this.tracer = new NetworkTracer(this.config);

        MatrixLog.i("YAPM.NetPlugin", "init");
    }

    @Override
    public void onDetectIssue(Issue issue) {
        // NetworkTracer's listener calls this with each network issue, which is then passed to the
        // base plugin.
        super.onDetectIssue(issue);
    }

    @Override
    public Application getApplication() {
        return super.getApplication();
    }


    @Override
    public void start() {
        super.start();
        // super.start has already run, so the base status changes even when the tracer is left
        // unstarted.
        if (!isSupported()) {
            MatrixLog.e("YAPM.NetPlugin", "NetPlugin start, NetPlugin is not supported, just return");
            return;
        }
        MatrixLog.i("YAPM.NetPlugin", "start");
        tracer.start();
    }

    @Override
    public void stop() {
        super.stop();
        // As in start, the base stop runs before the support check, and the tracer is stopped only
        // when supported.
        if (!isSupported()) {
            MatrixLog.e("YAPM.NetPlugin", "NetPlugin stop, NetPlugin is not supported, just return");
            return;
        }
        MatrixLog.i("YAPM.NetPlugin", "stop");
        tracer.stop();
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    @Override
    public void onForeground(boolean isForeground) {
        super.onForeground(isForeground);
    }

    @Override
    public boolean isForeground() {
        return super.isForeground();
    }

    @Override
    public int getStatus() {
        return super.getStatus();
    }

    @Override
    public boolean isPluginStarted() {
        return super.isPluginStarted();
    }

    @Override
    public boolean isPluginStopped() {
        return super.isPluginStopped();
    }

    @Override
    public boolean isPluginDestroyed() {
        return super.isPluginDestroyed();
    }

    @Override
    public boolean isSupported() {
        return super.isSupported();
    }

    @Override
    public void unSupportPlugin() {
        super.unSupportPlugin();
    }

    @Override
    public String getTag() {
        // Fixed tag returned in place of the base class's value.
        return "network_monitor";
    }

    @Override
    public JSONObject getJsonInfo() {
        return super.getJsonInfo();
    }

}
