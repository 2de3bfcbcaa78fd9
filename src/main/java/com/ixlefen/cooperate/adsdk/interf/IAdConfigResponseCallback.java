package com.ixlefen.cooperate.adsdk.interf;

import com.ixlefen.cooperate.adsdk.model.ErrorBean;

/**
 * Answer of an ad config request: the raw response, or the failure.
 */
public interface IAdConfigResponseCallback {
    void onSuccess(String response);

    void onError(ErrorBean errorBean);
}
