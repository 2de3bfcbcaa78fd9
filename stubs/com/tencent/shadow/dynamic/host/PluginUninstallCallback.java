// Stand-in for Tencent Shadow (plugin loader, com.tencent.shadow): not rebuilt; no plugin is installed or entered, every call answers failure.
package com.tencent.shadow.dynamic.host;

public interface PluginUninstallCallback {
    void onSuccess();
    void onFail(String errorMsg);
}
