package com.ixlefen.cooperate.adsdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The host app's identity and consent flags as the ad SDK holds them after init; sent with every
 * ad request.
 */
public class AppInfo {
    public static String appId;
    public static String appName;
    public static String channel;
    public static String channelId;
    public static boolean teenagerMode;
    public static boolean debug;
    public static String productId;
    public static String platformId;
    public static String appType;
    public static String qimei;
    public static String qimei36;
    public static String oaid;
    public static String guid;
    public static String deviceId;
    public static boolean youngMode;
    public static boolean canUsePhoneState;
    public static boolean canReadAndroidId;
    public static String imei;
    public static String androidId;
    public static String userAgent;
    public static String userAgentName = "YWAdSdk";
    public static String sdkVersion = "1.0.0";
    public static String clientId;
    public static String clientVersion;
    public static boolean trialMode;
    public static boolean privacyConsent;
    public static boolean personalRecommendationConsent;

    public static void setTrialMode(boolean trialMode) {
        AppInfo.trialMode = trialMode;
    }

    public static void setPrivacyConsent(boolean privacyConsent) {
        AppInfo.privacyConsent = privacyConsent;
    }

    public static void setPersonalRecommendationConsent(boolean consent) {
        AppInfo.personalRecommendationConsent = consent;
    }

    public static String getPackageName(Context context) {
        return context == null ? "" : context.getPackageName();
    }

    public static String getAppName(Context context) {
        if (appName != null && appName.length() > 0) return appName;
        if (context == null) return "";
        CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
        return label == null ? "" : label.toString();
    }

    public static String getVersionName(Context context) {
        if (context == null) return "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** Keeps the ad database of each host package apart. */
    public static String getDatabaseNamePrefix(Context context) {
        return getPackageName(context).replace('.', '_') + "_";
    }
}
