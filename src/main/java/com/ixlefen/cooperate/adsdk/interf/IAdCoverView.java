package com.ixlefen.cooperate.adsdk.interf;

/**
 * 获取广告封面View对象
 */
public interface IAdCoverView {
}
