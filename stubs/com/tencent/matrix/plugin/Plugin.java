// Stand-in for Tencent Matrix (APM, com.tencent.matrix): not rebuilt; plugins run, but no method tracing is instrumented.
package com.tencent.matrix.plugin;

import android.app.Application;

import com.tencent.matrix.listeners.IAppForeground;
import com.tencent.matrix.report.Issue;

import org.json.JSONObject;

public abstract class Plugin implements IAppForeground {
    public static final int PLUGIN_CREATE = 0x00;
    public static final int PLUGIN_INITED = 0x01;
    public static final int PLUGIN_STARTED = 0x02;
    public static final int PLUGIN_STOPPED = 0x04;
    public static final int PLUGIN_DESTROYED = 0x08;

    private PluginListener pluginListener;
    private Application application;
    private boolean isSupported = true;
    private int status = PLUGIN_CREATE;
    private boolean foreground;

    /**
     * Matrix throws when a plugin is initialised twice; this stub re-initialises silently.
     */
    public void init(Application app, PluginListener listener) {
        application = app;
        pluginListener = listener;
        status = PLUGIN_INITED;
        if (listener != null) listener.onInit(this);
    }

    /**
     * Matrix adds process and time fields to the content before reporting; this stub passes the
     * content on unchanged.
     */
    public void onDetectIssue(Issue issue) {
        if (issue.getTag() == null) issue.setTag(getTag());
        issue.setPlugin(this);
        if (pluginListener != null) pluginListener.onReportIssue(issue);
    }

    public Application getApplication() { return application; }

    /**
     * Matrix throws when starting a destroyed or already started plugin; this stub does not check.
     */
    public void start() {
        status = PLUGIN_STARTED;
        if (pluginListener != null) pluginListener.onStart(this);
    }

    public void stop() {
        status = PLUGIN_STOPPED;
        if (pluginListener != null) pluginListener.onStop(this);
    }

    public void destroy() {
        if (isPluginStarted()) stop();
        status = PLUGIN_DESTROYED;
        if (pluginListener != null) pluginListener.onDestroy(this);
    }

    public String getTag() { return getClass().getName(); }

    @Override
    public void onForeground(boolean isForeground) { foreground = isForeground; }

    public boolean isForeground() { return foreground; }
    public int getStatus() { return status; }
    public boolean isPluginStarted() { return status == PLUGIN_STARTED; }
    public boolean isPluginStopped() { return status == PLUGIN_STOPPED; }
    public boolean isPluginDestroyed() { return status == PLUGIN_DESTROYED; }
    public boolean isSupported() { return isSupported; }
    public void unSupportPlugin() { isSupported = false; }

    public JSONObject getJsonInfo() { return new JSONObject(); }
}
