package com.ixlefen.cooperate.adsdk.constant;

/***
 * 广告样式类型
 */
public interface AdMold {

}
