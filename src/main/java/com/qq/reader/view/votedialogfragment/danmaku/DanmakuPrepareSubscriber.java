/*
 * Rx subscriber at the end of the prepare chain. It passes each danmaku to onPrepared only when a
 * listener is set, the listener does not intercept it, it is a DanmakuData and it is not a
 * fallback. Completion and errors are ignored.
 */
package com.qq.reader.view.votedialogfragment.danmaku;

import com.qq.reader.module.danmaku.entity.Danmaku;

import rx.Subscriber;

/**
 * Hands each prepared danmaku to the listener unless the listener intercepts it.
 */
final class DanmakuPrepareSubscriber extends Subscriber<Danmaku> {
    RewardDataHelper.DanmakuPrepareListener listener;

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {

    }

    @Override
    public void onNext(Danmaku danmaku) {
        // The listener is asked again here, so intercept runs both before image loading and before
        // delivery.
        if(listener != null && !listener.intercept(danmaku)) {
            if(danmaku instanceof DanmakuData) {
                if(!((DanmakuData) danmaku).isFallback())
                    listener.onPrepared(danmaku);
            }
        }
    }
}
