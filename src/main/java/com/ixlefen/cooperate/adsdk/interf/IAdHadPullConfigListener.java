package com.ixlefen.cooperate.adsdk.interf;

/**
 * options 是否拉取配置接口
 */
public interface IAdHadPullConfigListener extends IAdBaseErrorListener {
}
