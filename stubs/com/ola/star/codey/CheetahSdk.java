// Stand-in for the O-star device-id SDK (com.ola.star): not rebuilt; it gives no id (init answers false, no token).
package com.ola.star.codey;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class CheetahSdk {
    private static final CheetahSdk sInstance = new CheetahSdk();
    private final Map<String, String> userInfo = new HashMap<>();

    public static CheetahSdk getInstance() { return sInstance; }

    public CheetahSdk setUserInfo(String key, String value) { userInfo.put(key, value); return this; }
    public void init(Context context) { }

    /** The audit event; none without the SDK. */
    public String getEvent() { return null; }
}
