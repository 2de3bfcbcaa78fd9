package com.ixlefen.cooperate.adsdk.core.ad;

/***
 * 闪屏广告
 */
public final class SplashAd {

}
