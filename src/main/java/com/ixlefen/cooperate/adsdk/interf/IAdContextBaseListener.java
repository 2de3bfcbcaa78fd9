package com.ixlefen.cooperate.adsdk.interf;

/**
 * classDes 广告上下文监听的基础接口 <br>
 */
public interface IAdContextBaseListener {
}
