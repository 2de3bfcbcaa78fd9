package com.ixlefen.cooperate.adsdk.interf;

/**
 * 激励视频预缓存状态获取监听 <br>
 */
public interface ICachedRewardVideoStatusListener {
}
