package com.ixlefen.cooperate.adsdk.listener;

import com.ixlefen.cooperate.adsdk.model.AdContextInfo;
import com.ixlefen.cooperate.adsdk.model.ErrorBean;

/**
 * What a caller hears of one reward video: shown, played far enough for the reward, clicked, closed
 * (with whether the reward was verified) or failed.
 */
public interface AdSdkListener {
    void onAdShow(AdContextInfo adContextInfo);

    void onReward(AdContextInfo adContextInfo);

    void onAdClick(AdContextInfo adContextInfo);

    void onAdClose(boolean rewardVerify, AdContextInfo adContextInfo);

    void onFail(ErrorBean errorBean);
}
