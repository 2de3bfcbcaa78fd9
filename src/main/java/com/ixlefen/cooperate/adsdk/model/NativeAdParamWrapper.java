package com.ixlefen.cooperate.adsdk.model;

import com.ixlefen.cooperate.adsdk.model.request.NativeAdRequestParam;

/**
 * A native ad request together with the strategy chosen for it.
 */
public class NativeAdParamWrapper extends ProguardKeeper {
    private AdSelectStrategyBean adSelectStrategyBean;
    private NativeAdRequestParam adRequestParam;

    public AdSelectStrategyBean getAdSelectStrategyBean() { return adSelectStrategyBean; }
    public void setAdSelectStrategyBean(AdSelectStrategyBean adSelectStrategyBean) { this.adSelectStrategyBean = adSelectStrategyBean; }
    public NativeAdRequestParam getAdRequestParam() { return adRequestParam; }
    public void setAdRequestParam(NativeAdRequestParam adRequestParam) { this.adRequestParam = adRequestParam; }
}
