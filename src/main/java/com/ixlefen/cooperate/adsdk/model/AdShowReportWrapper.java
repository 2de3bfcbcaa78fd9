/*
 * Captures a request, a strategy selection and a category at construction, so an internal ad's
 * exposure can be reported later. report adds the extras given at that time and forwards
 * everything to AdReportUtil.reportInternalExposed.
 */
package com.ixlefen.cooperate.adsdk.model;

import com.ixlefen.cooperate.adsdk.model.request.AdRequestParam;
import com.ixlefen.cooperate.adsdk.util.AdReportUtil;

import java.util.Map;

/**
 * What is needed to report the exposure of an internal ad: its request, its strategy and category.
 */
public class AdShowReportWrapper {
    private final AdRequestParam adRequestParam;
    private final AdSelectStrategyBean adSelectStrategyBean;
    private final String category;

    public AdShowReportWrapper(AdRequestParam adRequestParam, AdSelectStrategyBean adSelectStrategyBean, String category) {
        this.adRequestParam = adRequestParam;
        this.adSelectStrategyBean = adSelectStrategyBean;
        this.category = category;
    }

    public void report(Map<String, String> extras) {
        // A null selection passes null for both the selection and its selected strategy instead of
        // throwing.
        AdReportUtil.reportInternalExposed(adRequestParam, adSelectStrategyBean,
                adSelectStrategyBean == null ? null : adSelectStrategyBean.getSelectedStrategy(), category, extras);
    }
}
