/*
 * Turns a danmaku and the path it was assigned into a SimpleLayoutDanmakuView, passing along the
 * path offset, the path width and the config.
 */
package com.qq.reader.module.danmaku.helper;

import androidx.annotation.NonNull;

import com.qq.reader.module.danmaku.engin.DanmakuPath;
import com.qq.reader.module.danmaku.entity.Danmaku;
import com.qq.reader.module.danmaku.provider.BaseDanmakuViewBuilder;
import com.qq.reader.module.danmaku.provider.DanmakuConfig;
import com.qq.reader.module.danmaku.viewmoduel.IDanmakuView;

/**
 * Builds {@link SimpleLayoutDanmakuView}s for {@link SimpleLayoutDanmakuData}.
 */
public class SimpleDanmakuBuilder implements BaseDanmakuViewBuilder {
    @Override
    public IDanmakuView buildView(@NonNull Danmaku danmaku, @NonNull DanmakuPath path, DanmakuConfig config) {
        // Only SimpleLayoutDanmakuData is supported; any other Danmaku subtype fails here with a
        // ClassCastException.
        SimpleLayoutDanmakuData data = (SimpleLayoutDanmakuData) danmaku;
        return new SimpleLayoutDanmakuView(data, path.getOffset(), path.getWidth(), config);
    }
}
