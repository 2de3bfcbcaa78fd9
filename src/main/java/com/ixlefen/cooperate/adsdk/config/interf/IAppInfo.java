/*
 * Contract the host app implements to give the ad SDK app, device and user fields. Abstract
 * methods supply the base values, and defaults give empty strings or false for optional ones.
 * Several defaults chain to another method, so overriding that one covers both: qimei36 to
 * getQimeiNew, channel id to getChannel, young mode to isYoungerModeOn, version name to
 * getAppVersion.
 */
package com.ixlefen.cooperate.adsdk.config.interf;

/**
 * What the host app tells the ad SDK about itself at init.
 */
public interface IAppInfo {
    String getAppId();

    String getAppName();

    String getAppVersion();

    String getChannel();

    String getPackageName();

    boolean isDebug();

    String getSdkVersion();

    String getOAID();

    String getUserAgent();

    boolean isEnabled();

    String getImei();

    String getMac();

    String getAndroidId();

    String getBrand();

    String getModel();

    String getOsVersion();

    String getNetworkType();

    String getCarrier();

    String getRegion();

    default boolean isTrialMode() { return false; }

    /**
     * With no overrides, trial mode is false, so privacy consent reports true.
     */
    default boolean isPrivacyConsent() { return !isTrialMode(); }

    default boolean isPersonalRecommendationConsent() { return false; }

    default String getProductId() { return ""; }

    default String getPlatformId() { return ""; }

    default String getAppType() { return ""; }

    default String getQimei() { return ""; }

    /** The 36-character qimei. */
    default String getQimei36() { return getQimeiNew(); }

    default String getQimeiNew() { return ""; }

    default String getGuid() { return ""; }

    default String getDeviceId() { return ""; }

    default String getChannelId() { return getChannel(); }

    default boolean isYoungMode() { return isYoungerModeOn(); }

    default boolean isYoungerModeOn() { return false; }

    default boolean canUsePhoneState() { return false; }

    default String getQQAppId() { return ""; }

    default String getWxAppId() { return ""; }

    default boolean isQrAppApk() { return false; }

    default String getLoginKey() { return ""; }

    default String getLoginToken() { return ""; }

    default String getVersionName() { return getAppVersion(); }

    default String getAppEnglishName() { return ""; }
}
