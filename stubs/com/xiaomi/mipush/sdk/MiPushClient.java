// Stand-in for Xiaomi push (com.xiaomi.mipush): not rebuilt; no registration id.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {
    public static String getRegId(Context context) { return null; }
}
