// Stand-in for the O-star device-id SDK (com.ola.star): not rebuilt; it gives no id (init answers false, no token).
package com.ola.star.sdk;

import android.content.Context;

public interface IOstarSDK {
    IOstarSDK setChannelID(String channelId);
    IOstarSDK setAppVersion(String appVersion);
    IOstarSDK setLogAble(boolean logAble);
    IOstarSDK setLogObserver(IObserver observer);
    boolean init(Context context);
    IStrategy getStrategy();
    boolean isOstarValid(String q16, String q36);
    String getToken();
}
