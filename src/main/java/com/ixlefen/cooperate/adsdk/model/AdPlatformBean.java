/*
 * Describes an ad platform by numeric id and app id. It maps that id to a fully qualified adapter
 * class name and to the SDK package prefixes tied to it. Both lookups are fixed switches on id, so
 * supporting another id needs a case in each.
 */
package com.ixlefen.cooperate.adsdk.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AdPlatformBean extends ProguardKeeper implements Serializable {
    private int id;
    private String appId;

    public AdPlatformBean(int id, String appId) {
        this.id = id;
        this.appId = appId;
    }

    /**
     * Returns a class name string, not a class. Ids 1 and 14 share one adapter, and any id without
     * a case, e.g. 3, returns null, which callers must handle.
     */
    public String getAdapterClass() {
        switch (id) {
            case 1:
            case 14:
                return "com.ixlefen.cooperate.adsdk.own.OwnAdAdapter";
            case 2:
                //穿山甲联盟
                return "com.ixlefen.cooperate.adsdk.csj.CSJAdAdapter";
            case 5:
                //京东广告
                return "com.ixlefen.cooperate.adsdk.jd.JDAdAdapter";
            case 12:
                //百度广告
                return "com.ixlefen.cooperate.adsdk.baidu.BaiduAdAdapter";
            case 9:
                //快手广告
                return "com.ixlefen.cooperate.adsdk.ks.KSAdAdapter";
            case 4:
                //广点通广告
                return "com.ixlefen.cooperate.adsdk.gdt.GDTAdAdapter";
            case 7:
                //oppo广告
                return "com.ixlefen.cooperate.adsdk.oppo.OppoAdAdapter";
            default:
                return null;
        }
    }

    public String getAppId() {
        return appId;
    }

    public int getId() {
        return id;
    }

    public List<String> getSDKPackageList() {
        // Creates a fresh list on each call, so callers may change it without affecting later
        // calls.
        List<String> sdkPackageList = new ArrayList<>();
        // Ids 1, 14, 7 and any unlisted id return an empty list. Id 12 is the only one with three
        // prefixes.
        switch (id) {
            case 2:
                sdkPackageList.add("com.bytedance.sdk.openadsdk");
                break;
            case 9:
                sdkPackageList.add("com.kwai");
                break;
            case 12:
                sdkPackageList.add("com.baidu.mobads");
                sdkPackageList.add("com.baidu.ad.magic.flute");
                sdkPackageList.add("com.baidu.mobstat.forbes");
                break;
            case 4:
                sdkPackageList.add("com.qq.e");
                break;
            case 5:
                sdkPackageList.add("com.jd.ad.sdk");
                break;
            case 7:
                break;
        }
        return sdkPackageList;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setId(int id) {
        this.id = id;
    }
}
