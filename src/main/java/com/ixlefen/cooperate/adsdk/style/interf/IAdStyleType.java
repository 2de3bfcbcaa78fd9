package com.ixlefen.cooperate.adsdk.style.interf;

/**
 * 广告样式都实现此接口
 */
public interface IAdStyleType {

}
