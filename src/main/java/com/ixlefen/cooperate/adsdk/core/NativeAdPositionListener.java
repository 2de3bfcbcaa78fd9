/*
 * Carries a native ad request from AdManager.loadNativeAdData through position lookup. When the
 * general path (cache, database or refreshed config) returns a position, the shared handler loads
 * native ad data for it with the stored context, request and listener.
 */
package com.ixlefen.cooperate.adsdk.core;

import android.content.Context;

import com.ixlefen.cooperate.adsdk.interf.IAdDataBaseListener;
import com.ixlefen.cooperate.adsdk.interf.IAdDataLoadListener;
import com.ixlefen.cooperate.adsdk.log.AdLogUtils;
import com.ixlefen.cooperate.adsdk.model.AdConfigDataResponse.AdPositionBean;
import com.ixlefen.cooperate.adsdk.model.DefaultContextInfo;
import com.ixlefen.cooperate.adsdk.model.ErrorBean;
import com.ixlefen.cooperate.adsdk.model.request.NativeAdRequestParam;

class NativeAdPositionListener implements IAdDataBaseListener {
    IAdDataLoadListener loadListener;
    Context context;
    NativeAdRequestParam requestParam;

    @Override
    public void onAdPositionLoaded(AdPositionBean adPositionBean) {
        // No position means no configuration. The error reuses the requestAdShowData message, the
        // handler is skipped, and a missing loadListener leaves only the log entry.
        if (adPositionBean == null) {
            String errorMsg = "AdManager.requestAdShowData() -> 当前广告位没有配置信息";
            AdLogUtils.logFailure("YWAD.AdManager", errorMsg);

            if (this.loadListener != null) {
                this.loadListener.onError(new ErrorBean(errorMsg, new DefaultContextInfo(null)));
            }

            return;
        }

        AdManager.adHandler.loadNativeAd(this.context, adPositionBean, this.requestParam, this.loadListener);
    }
}
