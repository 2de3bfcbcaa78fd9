package com.ixlefen.cooperate.adsdk.interf;

/**
 * 获取缓存资源的接口
 */
public interface ICacheListener {
}
