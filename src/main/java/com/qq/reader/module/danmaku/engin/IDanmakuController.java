package com.qq.reader.module.danmaku.engin;

import com.qq.reader.module.danmaku.provider.DanmakuConfig;
import com.qq.reader.module.danmaku.viewmoduel.IDanmakuView;

/**
 * 弹幕绘制管理器
 */
public interface IDanmakuController {
    /**
     * 回收弹幕控件
     */
    void recycleView(IDanmakuView danmakuView, DanmakuPath danmakuPath, DanmakuConfig danmakuConfig);

    /**
     * 填充弹幕
     */
    boolean dispatch(DanmakuPath danmakuPath, DanmakuConfig danmakuConfig);
}
