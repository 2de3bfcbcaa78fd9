package com.ixlefen.cooperate.adsdk.dataitem;

import com.ixlefen.cooperate.adsdk.interf.INativeVideoAdListener;
import com.ixlefen.cooperate.adsdk.model.ProguardKeeper;

/**
 * @description: 广告数据项基类
 */
public abstract class BaseDataItemAdv<T extends ProguardKeeper> implements INativeVideoAdListener {
}
