/*
 * Abstract base holding an integer ad status that starts at 0 and a private reward-delivered flag
 * that starts false.
 */
package com.qq.reader.ad.base;

public abstract class BaseRewardAd {
    protected int adStatus =0;
    private boolean rewardDelivered = false;
}
