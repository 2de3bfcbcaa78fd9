/*
 * Static entry points the host app calls to set the app id, channel, app name and teenager mode.
 * Each writes a static field of AppInfo, so the values are process-wide and the last call wins;
 * values are stored without checks, null included.
 */
package com.ixlefen.cooperate.adsdk;

import com.ixlefen.cooperate.adsdk.log.AdLog;
import com.ixlefen.cooperate.adsdk.util.AppInfo;

public final class YWMediationAds {

    /**
     * 设置appId
     * @param appId 应用Id
     */
    public static void setAppId(String appId) {
        AppInfo.appId = appId;
    }

    /**
     * 设置渠道
     *
     * @param publicChannel
     */
    public static void setChannel(String publicChannel) {
        AppInfo.channel = publicChannel;
    }

    /**
     * 设置应用名称
     * @param appName 应用名称
     */
    public static void setAppName(String appName) {
        AppInfo.appName = appName;
    }

    /**
     * 是否处于青少年模式
     * @param isTeenagerModel
     */
    public static void setTeenagerMode(boolean isTeenagerModel) {
        AdLog.info("YWAD.YWMediationAds", "设置是否处于青少年模式：" + isTeenagerModel);
        AppInfo.teenagerMode = isTeenagerModel;
    }

    /**
     * 获取当前SDK版本
     * @return 返回当前SDK版本号
     */
    public static String getVersion() {
        // The version is a fixed literal.
        return "1.1.0.17.1";
    }

}
