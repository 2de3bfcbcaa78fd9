package com.ixlefen.cooperate.adsdk.interf;

/**
 * classDes Zt广告的加载回调 <br>
 */
public interface IZtAdLoadListener extends IAdBaseErrorListener {
}
