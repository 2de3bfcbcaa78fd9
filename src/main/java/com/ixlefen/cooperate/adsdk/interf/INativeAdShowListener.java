/*
 * Adds nothing to IAdShowListenter, leaving the inherited onError(ErrorBean) as its only method.
 */
package com.ixlefen.cooperate.adsdk.interf;

public interface INativeAdShowListener extends IAdShowListenter {
}
