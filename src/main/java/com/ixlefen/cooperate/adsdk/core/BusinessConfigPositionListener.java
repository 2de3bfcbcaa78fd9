/*
 * Passes an ad position's properties to a business-config listener. Once
 * AdManager.getBusinessConfig resolves the position, its properties go to onSuccess as JSON, and a
 * missing position yields onSuccess(null) instead of an error.
 */
package com.ixlefen.cooperate.adsdk.core;

import com.ixlefen.cooperate.adsdk.interf.IAdBusinessConfig;
import com.ixlefen.cooperate.adsdk.interf.IAdDataBaseListener;
import com.ixlefen.cooperate.adsdk.model.AdConfigDataResponse.AdPositionBean;
import com.ixlefen.cooperate.adsdk.util.GsonUtil;

class BusinessConfigPositionListener implements IAdDataBaseListener {
    IAdBusinessConfig businessConfigListener;

    @Override
    public void onAdPositionLoaded(AdPositionBean adPositionBean) {
        if (adPositionBean != null) {
            this.businessConfigListener.onSuccess(GsonUtil.toJson(adPositionBean.getProperties()));
        } else {
            this.businessConfigListener.onSuccess(null);
        }
    }
}
