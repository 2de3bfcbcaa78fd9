/*
 * Supplies placeholder app and device values for IAppInfo: most getters return empty strings, and
 * a subclass overrides only the ones it can fill in.
 */
package com.ixlefen.cooperate.adsdk.config;

import com.ixlefen.cooperate.adsdk.config.interf.IAppInfo;

/***
 * 默认的应用信息，继承这个类只需要实现相关的方法即可
 */
public class SimpleAppInfo implements IAppInfo {

    @Override
    public String getAppId() {
        // Returns null rather than an empty string, so callers of getAppId must handle null.
        return null;
    }

    @Override
    public String getAppName() {
        return "";
    }

    @Override
    public String getAppVersion() {
        return "";
    }

    @Override
    public String getChannel() {
        return "";
    }

    @Override
    public String getPackageName() {
        return "";
    }

    @Override
    public boolean isDebug() {
        return false;
    }

    @Override
    public String getSdkVersion() {
        return "";
    }

    @Override
    public String getOAID() {
        return "";
    }

    @Override
    public String getUserAgent() {
        return "";
    }

    @Override
    public boolean isEnabled() {
        // Only isEnabled defaults to true; isDebug defaults to false.
        return true;
    }

    @Override
    public String getImei() {
        return "";
    }

    @Override
    public String getMac() {
        return "";
    }

    @Override
    public String getAndroidId() {
        // Like getAppId, this returns null instead of an empty string.
        return null;
    }

    @Override
    public String getBrand() {
        return "";
    }

    @Override
    public String getModel() {
        return "";
    }

    @Override
    public String getOsVersion() {
        return "";
    }

    @Override
    public String getNetworkType() {
        return "";
    }

    @Override
    public String getCarrier() {
        return "";
    }

    @Override
    public String getRegion() {
        return "";
    }
}
