/*
 * Callback that reports initialization as either success or an Error value.
 */
package com.ixlefen.cooperate.adsdk;

/**
 * 用来接收初始化结果
 *
 */
public interface InitCallback {

    void onSuccess();

    void onError(com.ixlefen.cooperate.adsdk.model.Error error);
}
