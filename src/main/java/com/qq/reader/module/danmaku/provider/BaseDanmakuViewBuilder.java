package com.qq.reader.module.danmaku.provider;

import androidx.annotation.NonNull;

import com.qq.reader.module.danmaku.engin.DanmakuPath;
import com.qq.reader.module.danmaku.entity.Danmaku;
import com.qq.reader.module.danmaku.viewmoduel.IDanmakuView;

/**
 * Supplies the view that draws one danmaku on its track; the danmaku and path must be non-null.
 */
public interface BaseDanmakuViewBuilder {

    /**
     * build 自定义弹幕的view
     * @param danmaku 需要展示的弹幕
     * @param path 展示的轨道
     * @param danmakuConfig 弹幕的配置信息
     */
    IDanmakuView buildView(@NonNull Danmaku danmaku, @NonNull DanmakuPath path, DanmakuConfig danmakuConfig);

}
