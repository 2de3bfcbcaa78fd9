package com.qq.reader.module.danmaku.engin;

/**
 * 弹幕容器
 */
public interface IDanmakuContainer {

}
