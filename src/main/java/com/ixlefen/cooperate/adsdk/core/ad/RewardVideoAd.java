package com.ixlefen.cooperate.adsdk.core.ad;

/***
 * 激励视屏广告
 */
public class RewardVideoAd {

}
