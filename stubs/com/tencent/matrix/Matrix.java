// Stand-in for Tencent Matrix (APM, com.tencent.matrix): not rebuilt; plugins run, but no method tracing is instrumented.
package com.tencent.matrix;

import android.app.Application;

import com.tencent.matrix.plugin.Plugin;
import com.tencent.matrix.plugin.PluginListener;
import com.tencent.matrix.report.Issue;

import java.util.HashSet;

public class Matrix {
    private static volatile Matrix sInstance;
    private final Application application;
    private final HashSet<Plugin> plugins;

    /**
     * Matrix's constructor also starts AppActiveMatrixDelegate so that plugins hear of foreground
     * changes; this one does not.
     */
    private Matrix(Application app, PluginListener listener, HashSet<Plugin> plugins) {
        this.application = app;
        this.plugins = plugins;
        for (Plugin plugin : plugins) plugin.init(application, listener);
    }

    public static Matrix init(Matrix matrix) {
        if (matrix == null) throw new RuntimeException("Matrix init, Matrix should not be null.");
        synchronized (Matrix.class) {
            if (sInstance == null) sInstance = matrix;
        }
        return sInstance;
    }

    public static Matrix with() {
        if (sInstance == null) throw new RuntimeException("you must init Matrix sdk first");
        return sInstance;
    }

    public Application getApplication() { return application; }
    public void startAllPlugins() { for (Plugin p : plugins) p.start(); }
    public <T extends Plugin> T getPluginByClass(Class<T> pluginClass) {
        for (Plugin p : plugins) if (p.getClass().getName().equals(pluginClass.getName())) return pluginClass.cast(p);
        return null;
    }

    public static class Builder {
        private final Application application;
        private PluginListener pluginListener;
        private final HashSet<Plugin> plugins = new HashSet<>();

        public Builder(Application app) {
            if (app == null) throw new RuntimeException("matrix init, application is null");
            this.application = app;
        }

        public Builder plugin(Plugin plugin) {
            for (Plugin p : plugins) {
                if (plugin.getTag().equals(p.getTag())) throw new RuntimeException(String.format("plugin with tag %s is already exist", plugin.getTag()));
            }
            plugins.add(plugin);
            return this;
        }

        public Builder pluginListener(PluginListener pluginListener) {
            this.pluginListener = pluginListener;
            return this;
        }

        public Builder patchListener(PluginListener pluginListener) {
            return pluginListener(pluginListener);
        }

        public Matrix build() {
            // Matrix falls back to its DefaultPluginListener, which logs plugin events, while this
            // empty listener drops every event, reported issues included.
            if (pluginListener == null) {
                pluginListener = new PluginListener() {
                    @Override public void onInit(Plugin plugin) { }
                    @Override public void onStart(Plugin plugin) { }
                    @Override public void onStop(Plugin plugin) { }
                    @Override public void onDestroy(Plugin plugin) { }
                    @Override public void onReportIssue(Issue issue) { }
                };
            }
            return new Matrix(application, pluginListener, plugins);
        }
    }
}
