// Stand-in for the host side of the DL dynamic plugin loader (com.valnevo.Lib): no plugin APK can
// be loaded in this build, so every load fails and no package is mounted.
package com.valnevo.Lib;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;

public class DLPluginManager {
    private static final DLPluginManager INSTANCE = new DLPluginManager();

    public interface OnApkLoadListener {
        void onLoadSuccess(String packageName, DLPluginPackage pkg);

        void onLoadError(String packageName, int errorCode, Throwable e);

        /** The handler the loader tells of progress through; none by default. */
        default android.os.Handler getNotifyHandler() {
            return null;
        }
    }

    public static DLPluginManager getInstance() {
        return INSTANCE;
    }

    public static DLPluginManager getInstance(Context context) {
        return INSTANCE;
    }

    /** No plugin can be loaded: the listener hears of an error. */
    public void asyncLoadPackage(String packageName, OnApkLoadListener listener) {
        if (listener != null) {
            listener.onLoadError(packageName, -1, new IllegalStateException("plugin loader not available"));
        }
    }

    public DLPluginPackage getPackage(String packageName) {
        return null;
    }

    public boolean bindService(Context context, Intent service, ServiceConnection conn, int flags) {
        return false;
    }

    public void unbindService(Context context, ServiceConnection conn) {
    }

    public ComponentName startService(Context context, Intent service) {
        return null;
    }

    public boolean stopService(Context context, Intent service) {
        return false;
    }

    public void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
    }

    public void unregisterReceiver(Context context, BroadcastReceiver receiver) {
    }

    public void sendBroadcast(Context context, Intent intent) {
    }

    public void startActivity(Context context, Intent intent) {
    }
}
