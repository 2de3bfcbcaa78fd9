// Stand-in for Tencent's upgrade SDK (com.tencent.upgrade): not rebuilt; it checks for no upgrade.
package com.tencent.upgrade.core;

import android.content.Context;

import com.tencent.upgrade.bean.UpgradeConfig;

public class UpgradeManager {
    private static final UpgradeManager sInstance = new UpgradeManager();
    private UpgradeConfig config;

    public static UpgradeManager getInstance() { return sInstance; }

    public void init(Context context, UpgradeConfig config) {
        this.config = config;
        if (config != null && config.customLogger != null) config.customLogger.i("UpgradeManager", "upgrade service not available");
    }
}
