/*
 * Answers whether an ad position is configured. Once AdManager.hasAdConfig resolves the position,
 * configListener gets true only when the position exists and lists at least one platform.
 */
package com.ixlefen.cooperate.adsdk.core;

import com.ixlefen.cooperate.adsdk.interf.IAdConfigListener;
import com.ixlefen.cooperate.adsdk.interf.IAdDataBaseListener;
import com.ixlefen.cooperate.adsdk.model.AdConfigDataResponse.AdPositionBean;

class AdConfigCheckPositionListener implements IAdDataBaseListener {
    IAdConfigListener configListener;

    @Override
    public void onAdPositionLoaded(AdPositionBean adPositionBean) {
        // A missing position counts as not configured. configListener must already be set, because
        // it is called without a null check.
        if (adPositionBean == null) {
            this.configListener.onSuccess(false);
            return;
        }

        if (adPositionBean.getPlatforms() != null
            && adPositionBean.getPlatforms().size() > 0) {
            this.configListener.onSuccess(true);
        } else {
            this.configListener.onSuccess(false);
        }
    }

}
