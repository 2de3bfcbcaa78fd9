// Stand-in for Huawei push (com.huawei.hms / com.huawei.agconnect): not rebuilt; no token is issued.
package com.huawei.hms.push;

import android.content.Context;

public class HmsMessaging {
    private boolean autoInit;

    public static HmsMessaging getInstance(Context context) { return new HmsMessaging(); }

    public void setAutoInitEnabled(boolean enable) { autoInit = enable; }
}
