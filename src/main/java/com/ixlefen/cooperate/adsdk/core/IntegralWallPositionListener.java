/*
 * Bridges position lookup to the integral wall. When AdManager.showIntegralWall resolves the
 * position, the stored activity and listener go to the shared ad handler, and a null position is
 * passed through unchanged.
 */
package com.ixlefen.cooperate.adsdk.core;

import android.app.Activity;

import com.ixlefen.cooperate.adsdk.interf.IAdDataBaseListener;
import com.ixlefen.cooperate.adsdk.interf.IIntegralWallAdListener;
import com.ixlefen.cooperate.adsdk.model.AdConfigDataResponse.AdPositionBean;

class IntegralWallPositionListener implements IAdDataBaseListener {
    Activity activity;
    IIntegralWallAdListener integralWallListener;

    @Override
    public void onAdPositionLoaded(AdPositionBean adPositionBean) {
        AdManager.adHandler.showIntegralWall(this.activity, adPositionBean, this.integralWallListener);
    }
}
