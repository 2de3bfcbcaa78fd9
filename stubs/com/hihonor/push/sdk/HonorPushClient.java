// Stand-in for Honor push (com.hihonor.push): not rebuilt; token requests fail.
package com.hihonor.push.sdk;

public class HonorPushClient {
    private static final HonorPushClient sInstance = new HonorPushClient();

    public static HonorPushClient getInstance() { return sInstance; }

    public void getPushToken(HonorPushCallback<String> callback) {
        if (callback != null) callback.onFailure(-1, "honor push not available");
    }
}
