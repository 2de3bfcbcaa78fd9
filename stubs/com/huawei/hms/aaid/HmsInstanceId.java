// Stand-in for Huawei push (com.huawei.hms / com.huawei.agconnect): not rebuilt; no token is issued.
package com.huawei.hms.aaid;

import android.content.Context;

public class HmsInstanceId {
    public static HmsInstanceId getInstance(Context context) { return new HmsInstanceId(); }

    /** Without HMS Core no token is issued. */
    public String getToken(String appId, String scope) throws Exception {
        throw new Exception("HMS push not available");
    }
}
