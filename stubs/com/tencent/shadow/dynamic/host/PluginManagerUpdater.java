// Stand-in for Tencent Shadow (plugin loader, com.tencent.shadow): not rebuilt; no plugin is installed or entered, every call answers failure.
package com.tencent.shadow.dynamic.host;

import java.io.File;
import java.util.concurrent.Future;

public interface PluginManagerUpdater {
    boolean wasUpdating();
    Future<File> update();
    File getLatest();
    Future<Boolean> isAvailable(File file);
}
