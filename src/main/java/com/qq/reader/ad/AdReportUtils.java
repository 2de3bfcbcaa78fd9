/*
 * Builds a string map of read-page ad report fields from an ad handler's config, then reportCustom
 * sends it as a real-time RDM stat. buildReportParams reads the handler's data provider, its
 * ADConfigInfo and extra info. reportCustom merges in the SDK position stats from the ad layout,
 * sets the show type, logs the map and reports it under the given id. Since buildReportParams
 * returns an empty map when the handler, provider or config is missing, a report is still sent,
 * holding only the layout stats and type.
 */
package com.qq.reader.ad;

import com.qq.reader.ad.handle.IAdvHandler;
import com.qq.reader.ad.module.ADConfigInfo;
import com.qq.reader.component.logger.Logger;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.rdm.RDM;
import com.ixlefen.cooperate.adsdk.interf.IAdStatInfoGetter;
import com.ixlefen.cooperate.adsdk.view.AdLayout;

import java.util.HashMap;
import java.util.Map;

public class AdReportUtils {
    /**
     * Returns a new mutable HashMap on each call, so reportCustom can add keys to it directly.
     */
    public static Map<String, String> buildReportParams(IAdvHandler iAdvHandler) {
        Map<String, String> commonParams = new HashMap<>();
        if (iAdvHandler == null || iAdvHandler.getAdvDataProvider() == null) {
            return commonParams;
        }
        ADConfigInfo configInfo = iAdvHandler.getAdvDataProvider().getAdConfigInfo();
        if (configInfo == null) {
            return commonParams;
        }

        commonParams.put("module", "readpage");
        commonParams.put("aid", String.valueOf(configInfo.getAdId()));
        commonParams.put("cl", String.valueOf(configInfo.getCl()));
        commonParams.put("tencentid", configInfo.getTencentId());
        // returnid carries the same value as tencentid.
        commonParams.put("returnid", configInfo.getTencentId());

        if (iAdvHandler.getAdvDataProvider().getExtraInfo() != null) {
            // A missing bid key ends up as the string "null", through String.valueOf.
            commonParams.put("bid", String.valueOf(iAdvHandler.getAdvDataProvider().getExtraInfo().get("bid")));
        }

        commonParams.put("form", configInfo.getForm());
        commonParams.put("type", configInfo.getType());

        // 是否VIP用户
        commonParams.put("isvip", configInfo.getIsVip());
        // 当前章节ID
        commonParams.put("chapterid", String.valueOf(configInfo.getChapterId()));
        // origin repeats the isvip value and origin2 repeats form.
        commonParams.put("origin", configInfo.getIsVip());
        commonParams.put("origin2", configInfo.getForm());
        commonParams.put("origin3", String.valueOf(configInfo.getOrigin3()));
        return commonParams;
    }

    public static void reportCustom(IAdvHandler iAdvHandler, String reportId, String showType, AdLayout adLayout) {
        Map<String, String> commParam = buildReportParams(iAdvHandler);
        if (adLayout != null) {
            IAdStatInfoGetter iAdStatInfoGetter = adLayout.getAdContextInfo();
            if (iAdStatInfoGetter != null && iAdStatInfoGetter.getAdStatPositionInfo() != null) {
                // Added after the common params, so SDK position values replace any keys they
                // share.
                commParam.putAll(iAdStatInfoGetter.getAdStatPositionInfo());
            }
        }
        // Set last, so the caller's showType replaces both the config type and any SDK value.
        commParam.put("type", showType);
        if ("text".equals(showType)) {
        }
        Logger.i("AdReportUtils", "customReportWithSDKStatInfo:"+commParam.toString());
        RDM.statRealTime(reportId, commParam, ReaderApplication.getApplicationImp());
    }
}
