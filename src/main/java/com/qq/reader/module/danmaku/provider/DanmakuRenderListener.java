/*
 * Callbacks for a danmaku's render lifecycle; the config fills in a do-nothing listener when none
 * is set.
 */
package com.qq.reader.module.danmaku.provider;

import com.qq.reader.module.danmaku.entity.Danmaku;

public interface DanmakuRenderListener {

    void onDanmakuDisplayed(Danmaku item);

    void onDanmakuRemoved(Danmaku danmaku);

    void onDanmakuClicked(Danmaku danmaku);

    void onRenderFinished();

    //弹幕数据准备完毕
    void onDanmakuPrepared(Danmaku danmaku);

    void onDraw(Danmaku danmaku);

    //本轮没有可画的弹幕
    void onNothingDrawn();
}
