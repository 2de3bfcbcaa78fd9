/*
 * Completes a global config request made by AdManager.requestConfigData. It parses the response,
 * records the platforms through AdAppIdHandler, saves the whole config through manager, and
 * releases the shared ad handler before telling configCallback of success. A null parse result or
 * a failed save reaches configCallback as an error instead. manager must be set before a response
 * arrives.
 */
package com.ixlefen.cooperate.adsdk.core;

import com.ixlefen.cooperate.adsdk.db.AdAppIdHandler;
import com.ixlefen.cooperate.adsdk.interf.IAdConfigResponseCallback;
import com.ixlefen.cooperate.adsdk.interf.IAdRequestConfigCallback;
import com.ixlefen.cooperate.adsdk.interf.IAdSaveConfigCallback;
import com.ixlefen.cooperate.adsdk.log.AdLogUtils;
import com.ixlefen.cooperate.adsdk.model.AdConfigDataResponse;
import com.ixlefen.cooperate.adsdk.model.DefaultContextInfo;
import com.ixlefen.cooperate.adsdk.model.ErrorBean;
import com.ixlefen.cooperate.adsdk.util.GsonUtil;

class ConfigDataResponseCallback implements IAdConfigResponseCallback {
    IAdRequestConfigCallback configCallback;
    AdManager manager;

    @Override
    public void onError(ErrorBean errorBean) {
        if (this.configCallback != null) {
            this.configCallback.onError(errorBean);
        }
    }

    @Override
    public void onSuccess(String response) {
        // The position cache is emptied before parsing, so even an unparseable response sends
        // later lookups back to the database.
        AdManager.positionCache.clear();
        AdConfigDataResponse adConfigDataResponse = GsonUtil.fromJson(response, AdConfigDataResponse.class);

        if (adConfigDataResponse != null) {
            AdAppIdHandler.savePlatforms(adConfigDataResponse.getPlatforms());

            this.manager.saveConfigData(null, adConfigDataResponse, new IAdSaveConfigCallback() {
                @Override
                public void onSuccess() {
                    // The handler is released only once the new config is stored, and
                    // configCallback hears of success after that release.
                    AdManager.adHandler.release();
                    if (configCallback != null) {
                        configCallback.onSuccess();
                    }
                }

                @Override
                public void onError(ErrorBean error) {
                    AdLogUtils.logFailure("YWAD.AdManager", error.getErrorMsg());

                    if (configCallback != null) {
                        configCallback.onError(error);
                    }
                }
            });
        } else {
            if (this.configCallback != null) {
                this.configCallback.onError(new ErrorBean("AdConfigDataResponse is null", new DefaultContextInfo(null)));
            }
        }
    }
}
