// Stand-in for the QQ connect SDK (com.tencent.tauth): sign-in and sharing are not rebuilt; QQ counts as not installed and a sign-in ends as cancelled.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {
    private final String appId;
    private String accessToken;
    private String openId;
    private long expiresAt;

    private Tencent(String appId) { this.appId = appId; }

    public static synchronized Tencent createInstance(String appId, Context context, String authorities) { return new Tencent(appId); }
    public static void resetQQAppInfoCache() { }
    public static void resetTimAppInfoCache() { }
    public static void resetTargetAppInfoCache() { }

    /** No login activity was started, so there is no result to hand on. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) { return false; }

    public boolean isQQInstalled(Context context) { return false; }
    public boolean isSessionValid() { return accessToken != null && openId != null && System.currentTimeMillis() < expiresAt; }

    public String getOpenId() { return openId; }

    public void setAccessToken(String token, String expiresInSeconds) {
        accessToken = token;
        long seconds = 0;
        try { seconds = Long.parseLong(expiresInSeconds); } catch (NumberFormatException ignored) { }
        expiresAt = System.currentTimeMillis() + seconds * 1000;
    }

    public void setOpenId(String openId) { this.openId = openId; }
    public int login(Activity activity, String scope, IUiListener listener, boolean qrcode) {
        if (listener != null) listener.onCancel();
        return -1;
    }

    public void logout(Context context) { accessToken = null; openId = null; expiresAt = 0; }

    /**
     * No share is ever started: each share call reports onCancel at once, where the SDK would open
     * QQ or Qzone.
     */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) { if (listener != null) listener.onCancel(); }
    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) { if (listener != null) listener.onCancel(); }
    public void publishToQzone(Activity activity, Bundle params, IUiListener listener) { if (listener != null) listener.onCancel(); }
}
