package com.ixlefen.cooperate.adsdk.interf;

/**
 * classDes 控制广告的展示以及展示结果 <br>
 */
public interface IAdShowListenter extends IAdBaseErrorListener {
}
