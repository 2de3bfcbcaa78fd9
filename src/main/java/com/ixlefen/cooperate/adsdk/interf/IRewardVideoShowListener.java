package com.ixlefen.cooperate.adsdk.interf;

import com.ixlefen.cooperate.adsdk.model.AdContextInfo;

/**
 * classDes  播放激励视频的接口 <br>
 */
public interface IRewardVideoShowListener extends IAdBaseErrorListener {
    /**
     * advertisement展示回调
     *
     * @param adContextInfo 广告的上下文对象
     */
    void onAdShow(AdContextInfo adContextInfo);

    /**
     * advertisement被关闭回调
     *
     * @param adContextInfo 广告的上下文对象
     */
    void onAdClose(AdContextInfo adContextInfo);

    /**
     * advertisement解锁回调
     *
     * @param verify 是否解锁成功
     * @param adContextInfo 广告的上下文对象
     */
    void onRewardVerify(boolean verify, AdContextInfo adContextInfo);

    /**
     * The video played far enough for the reward.
     */
    default void onReward(AdContextInfo adContextInfo) {
    }

    /**
     * advertisement视频到结束CallBack
     *
     * @param adContextInfo 广告的上下文对象
     */
    void onVideoComplete(AdContextInfo adContextInfo);

}
