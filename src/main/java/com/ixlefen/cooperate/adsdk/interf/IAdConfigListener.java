package com.ixlefen.cooperate.adsdk.interf;

/**
 * Told whether an ad position has a usable configuration.
 */
public interface IAdConfigListener {
    void onSuccess(boolean hasConfig);
}
