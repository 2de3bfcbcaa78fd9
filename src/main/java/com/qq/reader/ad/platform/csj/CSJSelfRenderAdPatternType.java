package com.qq.reader.ad.platform.csj;

/**
 * 穿山甲自渲染广告样式类型
 */

public class CSJSelfRenderAdPatternType {
}
