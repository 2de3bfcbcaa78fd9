/*
 * Stores the ad platform list as JSON in key-value storage and looks up one platform's app id from
 * it, so getAppId finds nothing until savePlatforms has stored a list.
 */
package com.ixlefen.cooperate.adsdk.db;

import com.ixlefen.cooperate.adsdk.log.AdLog;
import com.ixlefen.cooperate.adsdk.model.AdPlatformBean;
import com.ixlefen.cooperate.adsdk.sp.AdKVStorage;
import com.ixlefen.cooperate.adsdk.util.GsonUtil;

import java.util.List;

/**
 * @description: 平台 AppId 处理
 */

public class AdAppIdHandler {

    /**
     * 获取对应广告平台 AppId
     *
     * @param targetPlatform 目标广告平台
     * @return 应用 Id
     */
    public static String getAppId(int targetPlatform) {
        // Reads the JSON written by savePlatforms, with null as the default when nothing has been
        // saved.
        String platFormsContent = AdKVStorage.getString("ad_platform_config", "ad_platform_appid_key", null);
        List<AdPlatformBean> beans = GsonUtil.fromJsonToList(platFormsContent, AdPlatformBean.class);
        if (beans != null && beans.size() > 0) {
            for (AdPlatformBean bean : beans) {
                // The first entry with a matching id wins, so when ids repeat, the earliest one in
                // the saved list is used.
                if (bean != null && targetPlatform== bean.getId()) {
                    AdLog.debug("YWAD.AdAppIdHandler", "获取平台为：" + targetPlatform + "，AppId = " + bean.getAppId());
                    return bean.getAppId();
                }
            }
        }
        // Reached when the parsed list is null or empty or when no platform id matches.
        return null;
    }

    /**
     * 保存广告平台
     *
     * @param mPlatforms 广告平台列表
     */
    public static void savePlatforms(List<AdPlatformBean> mPlatforms) {
        // Null or empty lists are ignored, so the list saved earlier stays in place.
        if (mPlatforms != null && mPlatforms.size() > 0) {
            AdKVStorage.putString("ad_platform_config", "ad_platform_appid_key", GsonUtil.toJson(mPlatforms));
        }
    }
}
