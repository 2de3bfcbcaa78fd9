package com.qq.reader.module.findpage.card.impl;

/**
 * 标记接口
 */
public interface ITopCardClassify {
}
