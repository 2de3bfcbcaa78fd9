package com.qq.reader.ad.listener;

/**
 * Told when a reward video could not be cached ahead of play.
 */
public interface ICacheRewardVideo {
    void onFail();
}
