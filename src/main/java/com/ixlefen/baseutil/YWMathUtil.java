package com.ixlefen.baseutil;

/**
 * 数学工具类
 */
public class YWMathUtil {
}
