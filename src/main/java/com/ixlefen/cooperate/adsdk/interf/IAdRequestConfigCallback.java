package com.ixlefen.cooperate.adsdk.interf;

import com.ixlefen.cooperate.adsdk.model.ErrorBean;

/**
 * Told when an ad config request has been fetched and stored, or has failed.
 */
public interface IAdRequestConfigCallback {
    void onSuccess();

    void onError(ErrorBean errorBean);
}
