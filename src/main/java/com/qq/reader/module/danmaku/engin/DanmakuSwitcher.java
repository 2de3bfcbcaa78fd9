package com.qq.reader.module.danmaku.engin;

/**
 * 弹幕开关
 */
public interface DanmakuSwitcher {
}
