/*
 * Plain carrier that bundles one request's identifiers and context so they travel as a single
 * object. It holds a uuid, an AdRequestParam, an AdSelectStrategyBean with one StrategyBean, a
 * category string, an index and a timeout value. It does no work itself: the constructor sets
 * every field, and all except index can be replaced later through setters.
 */
package com.ixlefen.cooperate.adsdk.model;

import com.ixlefen.cooperate.adsdk.model.request.AdRequestParam;

public class AdOuttimeMsgWrapper extends ProguardKeeper {

    private String uuid;
    private AdRequestParam adRequestParam;
    private AdSelectStrategyBean adSelectStrategyBean;
    private AdConfigDataResponse.AdPositionBean.StrategyBean strategyBean;
    private String adCategory;
    /**
     * Has no setter, so the value is fixed at construction, unlike the other fields.
     */
    private int index;
    /**
     * Filled from the constructor parameter singleTimeOutValue, with units as the caller supplies
     * them.
     */
    private long singleLevelTimeOutValue;

    /**
     * Stores every argument by reference as given, without null checks.
     */
    public AdOuttimeMsgWrapper(String uuid, AdRequestParam adRequestParam, AdSelectStrategyBean adSelectStrategyBean, AdConfigDataResponse.AdPositionBean.StrategyBean strategyBean, String adCategory, int index, long singleTimeOutValue) {
        this.uuid = uuid;
        this.adRequestParam = adRequestParam;
        this.adSelectStrategyBean = adSelectStrategyBean;
        this.strategyBean = strategyBean;
        this.adCategory = adCategory;
        this.index = index;
        this.singleLevelTimeOutValue = singleTimeOutValue;
    }

    public String getAdCategory() {
        return adCategory;
    }

    public AdRequestParam getAdRequestParam() {
        return adRequestParam;
    }

    public AdSelectStrategyBean getAdSelectStrategyBean() {
        return adSelectStrategyBean;
    }

    public int getIndex() {
        return index;
    }

    public long getSingleLevelTimeOutValue() {
        return singleLevelTimeOutValue;
    }

    public AdConfigDataResponse.AdPositionBean.StrategyBean getStrategyBean() {
        return strategyBean;
    }

    public String getUuid() {
        return uuid;
    }

    public void setAdCategory(String adCategory) {
        this.adCategory = adCategory;
    }

    public void setAdRequestParam(AdRequestParam adRequestParam) {
        this.adRequestParam = adRequestParam;
    }

    public void setAdSelectStrategyBean(AdSelectStrategyBean adSelectStrategyBean) {
        this.adSelectStrategyBean = adSelectStrategyBean;
    }

    public void setSingleLevelTimeOutValue(long singleLevelTimeOutValue) {
        this.singleLevelTimeOutValue = singleLevelTimeOutValue;
    }

    public void setStrategyBean(AdConfigDataResponse.AdPositionBean.StrategyBean strategyBean) {
        this.strategyBean = strategyBean;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
