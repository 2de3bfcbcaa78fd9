package com.ixlefen.cooperate.adsdk.interf;

/**
 * Receives the business properties of an ad position as JSON (null when there is no position).
 */
public interface IAdBusinessConfig {
    void onSuccess(String properties);
}
