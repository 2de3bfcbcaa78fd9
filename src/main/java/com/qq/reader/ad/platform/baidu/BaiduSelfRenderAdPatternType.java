package com.qq.reader.ad.platform.baidu;

/**
 * 百度自渲染广告样式类型
 */
public class BaiduSelfRenderAdPatternType {
}
