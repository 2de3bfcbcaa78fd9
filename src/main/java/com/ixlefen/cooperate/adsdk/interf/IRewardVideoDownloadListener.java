/*
 * Receives failures through the inherited onError(ErrorBean) and declares no callbacks of its own.
 */
package com.ixlefen.cooperate.adsdk.interf;

public interface IRewardVideoDownloadListener extends IAdBaseErrorListener {
}
