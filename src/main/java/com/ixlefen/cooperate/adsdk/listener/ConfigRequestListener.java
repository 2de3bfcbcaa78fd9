package com.ixlefen.cooperate.adsdk.listener;

import com.ixlefen.cooperate.adsdk.model.ErrorBean;

/**
 * Told when the ad config of a book has been fetched and stored by the ad SDK, or when that failed.
 */
public interface ConfigRequestListener {
    void onSuccess();

    void onFail(ErrorBean errorBean);
}
