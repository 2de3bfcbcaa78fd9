// Stand-in for Tencent Shadow (plugin loader, com.tencent.shadow): not rebuilt; no plugin is installed or entered, every call answers failure.
package com.tencent.shadow.dynamic.host;

import android.content.Context;
import android.os.Bundle;

public final class DynamicPluginManager implements PluginManager {
    private static final String NOT_AVAILABLE = "plugin loader not available";
    private final PluginManagerUpdater mUpdater;

    public DynamicPluginManager(PluginManagerUpdater updater) {
        if (updater.getLatest() == null) throw new IllegalArgumentException("构造DynamicPluginManager时传入的PluginManagerUpdater必须已经已有本地文件，即getLatest()!=null");
        mUpdater = updater;
    }

    @Override
    public void enter(Context context, String uuid, long fromId, Bundle bundle, EnterCallback callback) {
        // Only reports failure; Shadow's DynamicPluginManager instead loads the manager from the
        // updater's latest file and passes the call on.
        if (callback != null) callback.onFailed(NOT_AVAILABLE);
    }

    @Override
    public void installPlugin(Context context, String zipPath, String hash, boolean odex, PluginInstallCallback callback) {
        if (callback != null) callback.onFail(NOT_AVAILABLE);
    }

    @Override
    public void uninstallPlugin(Context context, String uuid, PluginUninstallCallback callback) {
        if (callback != null) callback.onFail(NOT_AVAILABLE);
    }

    @Override
    public boolean isPluginExist(Context context, String uuid) { return false; }
}
