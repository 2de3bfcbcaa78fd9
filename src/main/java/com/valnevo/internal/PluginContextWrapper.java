/*
 * Wraps a host context so that code running inside a loaded plugin sees the plugin's application
 * info, assets, class loader, package name and resources whenever its package is present and
 * mounted. Each of those getters falls back to the base context otherwise. The theme is fixed at
 * construction. Service, broadcast and activity calls are handed to the shared plugin manager with
 * this wrapper as the calling context, so the manager can tell which plugin asked.
 */
package com.valnevo.internal;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.valnevo.Lib.DLPluginManager;
import com.valnevo.Lib.DLPluginPackage;

public class PluginContextWrapper extends ContextWrapper {
    private DLPluginPackage pluginPackage = null;

    private Resources.Theme theme = null;

    public PluginContextWrapper(Context base, DLPluginPackage pluginPackage, Resources.Theme theme) {
        super(base);
        this.pluginPackage = pluginPackage;
        this.theme = theme;
    }

    @Override
    public boolean bindService(final Intent service,
                               final ServiceConnection conn, final int flags) {
        // The manager is looked up from this wrapper each call, so binding goes through the plugin
        // manager rather than the base context.
        return DLPluginManager.getInstance(this).bindService(this, service, conn, flags);
    }

    @Override
    public ApplicationInfo getApplicationInfo() {
        // A package that is set but not mounted is treated like no package, and the base context's
        // info is returned.
        if (null != pluginPackage && pluginPackage.isMount()) {
            return pluginPackage.packageInfo.applicationInfo;
        }

        return super.getApplicationInfo();
    }

    @Override
    public AssetManager getAssets() {
        if (null != pluginPackage && pluginPackage.isMount()) {
            return pluginPackage.assetManager;
        }

        return super.getAssets();
    }

    @Override
    public ClassLoader getClassLoader() {
        if (null != pluginPackage && pluginPackage.isMount()) {
            return pluginPackage.classLoader;
        }
        return super.getClassLoader();
    }

    @Override
    public String getPackageName() {
        if (null != pluginPackage && pluginPackage.isMount()) {
            return pluginPackage.packageName;
        }
        return super.getPackageName();
    }

    @Override
    public Resources getResources() {
        if (null != pluginPackage && pluginPackage.isMount()) {
            return pluginPackage.resources;
        }
        return super.getResources();
    }


    @Override
    public Resources.Theme getTheme() {
        // Unlike the other getters there is no fallback: whatever theme was passed in, even null,
        // is returned as is.
        return theme;
    }


    @Override
    public Intent registerReceiver(BroadcastReceiver receiver,
                                   IntentFilter filter) {
        // The manager's own result is not passed on; callers always receive null here, never a
        // matching sticky intent.
        DLPluginManager.getInstance(this).registerReceiver(this, receiver, filter);
        return null;
    }

    @Override
    public void sendBroadcast(final Intent intent) {
        DLPluginManager.getInstance(this).sendBroadcast(this, intent);
    }

    @Override
    public void startActivity(final Intent intent) {
        DLPluginManager.getInstance(this).startActivity(this, intent);
    }

    @Override
    public ComponentName startService(Intent service) {
        return DLPluginManager.getInstance(this).startService(this, service);
    }

    @Override
    public boolean stopService(Intent service) {
        return DLPluginManager.getInstance(this).stopService(this, service);
    }
    


    @Override
    public void unbindService(ServiceConnection conn) {
        // Unbinding and unregistering go to the same manager as binding and registering, so the
        // pairs must both pass through this wrapper.
        DLPluginManager.getInstance(this).unbindService(this, conn);
    }

    @Override
    public void unregisterReceiver(BroadcastReceiver receiver) {
        DLPluginManager.getInstance(this).unregisterReceiver(this, receiver);
    }
}
