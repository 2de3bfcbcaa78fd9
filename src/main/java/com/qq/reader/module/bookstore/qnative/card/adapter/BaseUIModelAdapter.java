package com.qq.reader.module.bookstore.qnative.card.adapter;

/**
 * 将BookItem（Json解析的数据集合）转换成UI层可以识别的model层
 */
public abstract class BaseUIModelAdapter {


}
