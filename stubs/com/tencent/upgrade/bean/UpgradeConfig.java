// Stand-in for Tencent's upgrade SDK (com.tencent.upgrade): not rebuilt; the settings it starts with.
package com.tencent.upgrade.bean;

import com.tencent.upgrade.callback.Logger;

public class UpgradeConfig {
    public String appId;
    public String userId;
    public long cacheExpireTime;
    public boolean allowDownloadOverMobile;
    public Logger customLogger;
}
