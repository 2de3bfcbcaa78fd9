/*
 * Bridges position lookup to mantle ad loading. AdManager.loadMantleAd fills in the context,
 * request and listener, and once the position is resolved from the cache, the database or a
 * refreshed config, the ad handler loads the mantle ad with them.
 */
package com.ixlefen.cooperate.adsdk.core;

import android.content.Context;

import com.ixlefen.cooperate.adsdk.interf.IAdDataBaseListener;
import com.ixlefen.cooperate.adsdk.interf.IMantleAdLoadListener;
import com.ixlefen.cooperate.adsdk.log.AdLogUtils;
import com.ixlefen.cooperate.adsdk.model.AdConfigDataResponse.AdPositionBean;
import com.ixlefen.cooperate.adsdk.model.DefaultContextInfo;
import com.ixlefen.cooperate.adsdk.model.ErrorBean;
import com.ixlefen.cooperate.adsdk.model.request.MantleAdRequestParam;

class MantleAdPositionListener implements IAdDataBaseListener {
    IMantleAdLoadListener loadListener;
    Context context;
    MantleAdRequestParam requestParam;

    @Override
    public void onAdPositionLoaded(AdPositionBean adPositionBean) {
        // Unlike the integral-wall and interaction bridges, this one reports a null position to
        // loadListener as an error. The handler never sees a null position, and the message text
        // is shared with the native-ad path.
        if (adPositionBean == null) {
            String errorMsg = "AdManager.requestAdShowData() -> 当前广告位没有配置信息";
            AdLogUtils.logFailure("YWAD.AdManager", errorMsg);

            if (this.loadListener != null) {
                this.loadListener.onError(new ErrorBean(errorMsg, new DefaultContextInfo(null)));
            }

            return;
        }

        AdManager.adHandler.loadMantleAd(this.context, adPositionBean, this.requestParam, this.loadListener);
    }
}
