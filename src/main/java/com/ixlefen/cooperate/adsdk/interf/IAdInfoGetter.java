package com.ixlefen.cooperate.adsdk.interf;

/**
 * options 获取广告需要的各种启动参数的获取接口指定
 */
public interface IAdInfoGetter {

    /**
     * @return int 平台类型
     */
    int getPlatform();

    /**
     * @return int 广告位的样式
     */
    int getStyleId();

    /**
     * @return int 广告代码
     */
    int getMatch();

    /**
     * @return int[] 广告图片原始宽高 0位宽，1位高
     */
    int[] getMaterialWH();
}
