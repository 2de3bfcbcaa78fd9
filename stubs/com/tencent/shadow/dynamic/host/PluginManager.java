// Stand-in for Tencent Shadow (plugin loader, com.tencent.shadow): not rebuilt; no plugin is installed or entered, every call answers failure.
package com.tencent.shadow.dynamic.host;

import android.content.Context;
import android.os.Bundle;

public interface PluginManager {
    void enter(Context context, String uuid, long formId, Bundle bundle, EnterCallback callback);
    void installPlugin(Context context, String zipPath, String hash, boolean odex, PluginInstallCallback callback);
    void uninstallPlugin(Context context, String uuid, PluginUninstallCallback callback);
    boolean isPluginExist(Context context, String uuid);
}
