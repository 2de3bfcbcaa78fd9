// Stand-in for Huawei push (com.huawei.hms / com.huawei.agconnect): not rebuilt; no token is issued.
package com.huawei.agconnect.config;

import android.content.Context;

public class AGConnectServicesConfig {
    public static AGConnectServicesConfig fromContext(Context context) { return new AGConnectServicesConfig(); }

    /** No agconnect-services.json is bundled: every key is absent. */
    public String getString(String path) { return null; }
}
