/*
 * Callback pair for image loads: a result object or an exception.
 */
package com.ixlefen.cooperate.adsdk.imageloader;

public interface IAdLoadImageListener {

    void onSuccess(Object object);

    void onError(Exception exception);
}
