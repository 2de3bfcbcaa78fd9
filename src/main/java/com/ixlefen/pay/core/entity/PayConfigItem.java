package com.ixlefen.pay.core.entity;

/** The app's details sent to the pay server with updatePayConfig. */
public class PayConfigItem {
    public int appPlatform;
    public String appVersion;
    public String userGuid;
    public String q36;
}
