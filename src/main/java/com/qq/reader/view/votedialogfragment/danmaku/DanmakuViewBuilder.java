/*
 * Chooses the item view class for each danmaku from its type, passing the path's offset and width
 * to the new view.
 */
package com.qq.reader.view.votedialogfragment.danmaku;

import com.qq.reader.module.danmaku.engin.DanmakuPath;
import com.qq.reader.module.danmaku.entity.Danmaku;
import com.qq.reader.module.danmaku.provider.BaseDanmakuViewBuilder;
import com.qq.reader.module.danmaku.provider.DanmakuConfig;
import com.qq.reader.module.danmaku.viewmoduel.IDanmakuView;

public class DanmakuViewBuilder implements BaseDanmakuViewBuilder {

    @Override
    public IDanmakuView buildView(Danmaku danmaku, DanmakuPath danmakuPath, DanmakuConfig danmakuConfig) {
        // Type 1 gets AdvDanamakuLayoutView, which holds at its edges. Types 2 to 4 share
        // GiftDanmakuCanvasView, and any other type yields null.
        switch (danmaku.getType()) {
            case 1:
                return new AdvDanamakuLayoutView(danmaku, danmakuPath.getOffset(), danmakuPath.getWidth(), danmakuConfig);
            case 2:
            case 3:
            case 4:
                return new GiftDanmakuCanvasView(danmaku, danmakuPath.getOffset(), danmakuPath.getWidth(), danmakuConfig);
            default:
                return null;
        }
    }
}
