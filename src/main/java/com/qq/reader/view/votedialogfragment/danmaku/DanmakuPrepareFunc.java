/*
 * Rx mapping step that loads a danmaku's images with the held context and extras unless the
 * listener intercepts it. The same danmaku object is always passed on, whether or not images were
 * loaded.
 */
package com.qq.reader.view.votedialogfragment.danmaku;

import android.content.Context;

import com.qq.reader.module.danmaku.entity.Danmaku;

import java.util.Map;

import rx.functions.Func1;

/**
 * Loads the images of each danmaku that {@link #listener} does not intercept.
 */
final class DanmakuPrepareFunc implements Func1<Danmaku, Danmaku> {
    Map extras;
    Context context;
    RewardDataHelper.DanmakuPrepareListener listener;

    @Override
    public Danmaku call(Danmaku danmaku) {
        if(!listener.intercept(danmaku)) {
            if(danmaku instanceof DanmakuData) {
                ((DanmakuData) danmaku).loadImages(context, extras);
            }
        }
        return danmaku;
    }
}
