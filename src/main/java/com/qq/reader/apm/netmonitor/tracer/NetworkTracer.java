/*
 * Connects the hook layer to Matrix reporting. The constructor stores the config in
 * NetWorkTracker's static field and builds one listener. That listener turns each NetWorkCallIssue
 * into JSON and forwards it as an Issue to the NetPlugin registered with Matrix. start and stop
 * register and unregister that same listener instance with HookCallPool.
 */
package com.qq.reader.apm.netmonitor.tracer;

import com.qq.reader.apm.netmonitor.config.NetMonitorConfig;
import com.qq.reader.apm.netmonitor.hook.HookCallPool;
import com.qq.reader.apm.netmonitor.hook.NetWorkCallIssue;
import com.qq.reader.apm.netmonitor.hook.NetWorkTracker;
import com.qq.reader.apm.netmonitor.listeners.NetworkListener;
import com.qq.reader.apm.netmonitor.plugin.NetPlugin;
import com.tencent.matrix.Matrix;
import com.tencent.matrix.report.Issue;
import com.tencent.matrix.util.MatrixLog;

import org.json.JSONObject;

public class NetworkTracer {
    private final NetMonitorConfig config;
    private final NetworkListener listener;

    public NetworkTracer(NetMonitorConfig config) {
        this.config = config;
        this.listener = new NetworkListener() {
            @Override
            public void onNetWorkIssue(NetWorkCallIssue issue) {
                JSONObject jsonObject = issue.toJson();
                MatrixLog.d("YAPM.NetworkTracer", "netIssue:%s", jsonObject.toString());
                // The plugin is looked up at report time; if Matrix has no NetPlugin, the issue is
                // logged and then dropped.
                NetPlugin netPlugin = Matrix.with().getPluginByClass(NetPlugin.class);
                if (null == netPlugin) {
                    return;
                }
                netPlugin.onDetectIssue(new Issue(jsonObject));
            }
        };
        // Writes a static field shared by every tracer, so the most recently constructed tracer's
        // config is the one used.
        NetWorkTracker.setConfig(config);
    }

    public void start() {
        MatrixLog.d("YAPM.NetworkTracer", "start");
        HookCallPool.registerListener(listener);
    }

    public void stop() {
        MatrixLog.d("YAPM.NetworkTracer", "stop");
        // Unregisters the same listener instance that start registered.
        HookCallPool.unregisterListener(listener);
    }

}
