/*
 * Adapts image-loader callbacks to the ad SDK's image listener. Success passes the drawable
 * through, and failure wraps the message in an Exception; with no listener set, both callbacks do
 * nothing.
 */
package com.qq.reader.ad.config;

import android.graphics.drawable.Drawable;

import com.ixlefen.component.imageloader.strategy.OnImageListener;
import com.ixlefen.cooperate.adsdk.imageloader.IAdLoadImageListener;

import org.jetbrains.annotations.NotNull;

class QRAdImageListenerAdapterA implements OnImageListener {
    /**
     * Package-visible so the creating code can assign it after construction; it may remain null.
     */
    IAdLoadImageListener listener;
    @Override
    public void onSuccess(@NotNull Drawable drawable) {
        if (listener!=null){
            listener.onSuccess(drawable);
        }
    }

    @Override
    public void onFail(@NotNull String errorMsg) {
        if (listener!=null){
            listener.onError(new Exception(errorMsg));
        }
    }
}
