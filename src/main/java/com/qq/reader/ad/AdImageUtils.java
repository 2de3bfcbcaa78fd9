package com.qq.reader.ad;

/**
 * 广告图片获取工具类
 * <p>
 * 提供广告图片的加载和显示功能
 */

public class AdImageUtils {

}
