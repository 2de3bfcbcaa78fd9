/*
 * Builds the shared statistics map for a selected ad strategy, adds event-specific values and
 * extras, and reports it as an answer, click or exposure event. Each action contains ad_internal,
 * so AdStat checks the map for non-empty ywad_id, ywad_platform and ywad_category.
 */
package com.ixlefen.cooperate.adsdk.util;

import androidx.annotation.Nullable;

import com.ixlefen.cooperate.adsdk.model.AdConfigDataResponse;
import com.ixlefen.cooperate.adsdk.model.AdSelectStrategyBean;
import com.ixlefen.cooperate.adsdk.model.request.AdRequestParam;
import com.ixlefen.cooperate.adsdk.stat.AdStat;

import java.util.Map;

public class AdReportUtil {

    public static void reportInternalAnswer(AdRequestParam adRequestParam,
                                            AdSelectStrategyBean adSelectStrategyBean,
                                            final AdConfigDataResponse.AdPositionBean.StrategyBean selectStrategy,
                                            String category,
                                            boolean isAnswered,
                                            @Nullable Map<String, String> extras) {
        // Unlike the click and exposure reports, this one allows a null selected strategy. The map
        // then lacks ywad_platform and ywad_platformposid, so AdStat logs its error.
        if (adRequestParam == null || adSelectStrategyBean == null) {
            return;
        }
        Map<String, String> statMap = AdStatCommonUtil.buildStatMap(adRequestParam, adSelectStrategyBean, selectStrategy, category);
        // Stores 1 when an ad was answered and 0 otherwise.
        statMap.put("ywad_is_success", isAnswered ? "1" : "0");
        // Extras are added last, so they override any built value with the same key, including
        // ywad_is_success or ywad_id.
        if (null != extras && extras.size() > 0) {
            statMap.putAll(extras);
        }
        AdStat.reportStat("ad_internal_answer", statMap);
    }


    public static void reportInternalClicked(AdRequestParam adRequestParam,
                                             AdSelectStrategyBean adSelectStrategyBean,
                                             final AdConfigDataResponse.AdPositionBean.StrategyBean selectStrategy,
                                             String category,
                                             @Nullable Map<String, String> extras) {
        // All three inputs are required; if any is null, the event is dropped without reporting.
        if (adRequestParam == null || adSelectStrategyBean == null || selectStrategy == null) {
            return;
        }
        Map<String, String> statMap = AdStatCommonUtil.buildStatMap(adRequestParam, adSelectStrategyBean, selectStrategy, category);
        if (null != extras && extras.size() > 0) {
            statMap.putAll(extras);
        }
        AdStat.reportStat("ad_internal_clicked", statMap);
    }


    public static void reportInternalExposed(AdRequestParam adRequestParam,
                                             AdSelectStrategyBean adSelectStrategyBean,
                                             final AdConfigDataResponse.AdPositionBean.StrategyBean selectStrategy,
                                             String category,
                                             @Nullable Map<String, String> extras) {
        if (adRequestParam == null || adSelectStrategyBean == null || selectStrategy == null) {
            return;
        }
        Map<String, String> statMap = AdStatCommonUtil.buildStatMap(adRequestParam, adSelectStrategyBean, selectStrategy, category);
        if (null != extras && extras.size() > 0) {
            statMap.putAll(extras);
        }
        AdStat.reportStat("ad_internal_exposed", statMap);
    }

}
