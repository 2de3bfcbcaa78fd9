/*
 * Bridges position lookup to interaction ads. After AdManager.showInteractionAd resolves the
 * position, it forwards the activity, the position (possibly null), the placement id and the
 * listener to the shared ad handler.
 */
package com.ixlefen.cooperate.adsdk.core;

import android.app.Activity;

import com.ixlefen.cooperate.adsdk.interf.IAdDataBaseListener;
import com.ixlefen.cooperate.adsdk.interf.IInteractionadListener;
import com.ixlefen.cooperate.adsdk.model.AdConfigDataResponse.AdPositionBean;

class InteractionAdPositionListener implements IAdDataBaseListener {
    Activity activity;
    String placementId;
    IInteractionadListener interactionListener;

    @Override
    public void onAdPositionLoaded(AdPositionBean adPositionBean) {
        AdManager.adHandler.showInteractionAd(this.activity, adPositionBean, this.placementId, this.interactionListener);
    }

}
