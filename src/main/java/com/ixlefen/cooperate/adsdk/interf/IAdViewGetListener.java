package com.ixlefen.cooperate.adsdk.interf;

/**
 * 获取广告View的回调
 */
public interface IAdViewGetListener extends IAdBaseErrorListener {
}
