package com.qq.reader.widget;

/**
 * 图形Shape接口
 * 形状
 */

public interface IShape {


}
