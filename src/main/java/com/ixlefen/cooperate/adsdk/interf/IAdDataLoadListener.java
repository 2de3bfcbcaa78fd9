package com.ixlefen.cooperate.adsdk.interf;

/**
 * 广告位数据获取接口
 */
public interface IAdDataLoadListener extends IAdBaseErrorListener {
}
