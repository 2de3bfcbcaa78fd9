package com.ixlefen.ywlogin.model;

/** Sign-in settings from the server: which carrier one-tap SDK to use (4: OneLogin) and its app id. */
public class YWLoginSettingModel {

    public int phoneloginSdk;
    public String phoneloginSdkAppId;

    @Override
    public String toString() {
        return "YWLoginSettingModel{phoneloginSdk=" + phoneloginSdk + ", phoneloginSdkAppId=" + phoneloginSdkAppId + "}";
    }
}
