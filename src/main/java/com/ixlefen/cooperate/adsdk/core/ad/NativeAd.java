/*
 * Holds one shared static default native ad style, an AdDefaultStyle typed as IAdStyleType.
 */
package com.ixlefen.cooperate.adsdk.core.ad;

import com.ixlefen.cooperate.adsdk.style.AdDefaultStyle;
import com.ixlefen.cooperate.adsdk.style.interf.IAdStyleType;

/***
 * 信息流广告
 */
public class NativeAd {

    private static IAdStyleType defaultStyle = new AdDefaultStyle();

}
