// Stand-in for the O-star device-id SDK (com.ola.star): not rebuilt; it gives no id (init answers false, no token).
package com.ola.star.sdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one instance per app key and stores only the log observer, dropping other settings.
 * isOstarValid answers false.
 */
public class OstarSDK implements IOstarSDK {
    private static final Map<String, OstarSDK> sInstances = new HashMap<>();
    private final IStrategy strategy = new IStrategy();
    private IObserver observer;

    public static synchronized OstarSDK getInstance(String appKey) {
        OstarSDK sdk = sInstances.get(appKey);
        if (sdk == null) { sdk = new OstarSDK(); sInstances.put(appKey, sdk); }
        return sdk;
    }

    @Override public IOstarSDK setChannelID(String channelId) { return this; }
    @Override public IOstarSDK setAppVersion(String appVersion) { return this; }
    @Override public IOstarSDK setLogAble(boolean logAble) { return this; }
    @Override public IOstarSDK setLogObserver(IObserver observer) { this.observer = observer; return this; }

    @Override
    public boolean init(Context context) {
        if (observer != null) observer.onLog("ostar sdk not available");
        return false;
    }

    @Override public IStrategy getStrategy() { return strategy; }
    @Override public boolean isOstarValid(String q16, String q36) { return false; }
    @Override public String getToken() { return null; }
}
