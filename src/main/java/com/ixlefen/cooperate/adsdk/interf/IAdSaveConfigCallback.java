package com.ixlefen.cooperate.adsdk.interf;

import com.ixlefen.cooperate.adsdk.model.ErrorBean;

/**
 * Told when the ad config has been written to the database, or the write failed.
 */
public interface IAdSaveConfigCallback {
    void onSuccess();

    void onError(ErrorBean errorBean);
}
