package com.qq.reader.ad.platform.gdt;

/**
 * 广点通自渲染广告样式类型
 */

public class GDTSelfRenderAdPatternType {
}
