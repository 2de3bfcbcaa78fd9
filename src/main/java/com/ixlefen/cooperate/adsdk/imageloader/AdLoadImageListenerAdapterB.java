/*
 * Forwards OnImageListener results to the package-private IAdLoadImageListener: a failure becomes
 * onError with a new Exception holding the message, a success hands the Drawable on, and nothing
 * happens without a listener.
 */
package com.ixlefen.cooperate.adsdk.imageloader;

import android.graphics.drawable.Drawable;

import com.ixlefen.component.imageloader.strategy.OnImageListener;

import org.jetbrains.annotations.NotNull;

class AdLoadImageListenerAdapterB implements OnImageListener {

    IAdLoadImageListener listener;

    @Override
    public void onFail(@NotNull String message) {
        if (listener != null) {
            listener.onError(new Exception(message));
        }
    }

    @Override
    public void onSuccess(@NotNull Drawable drawable) {
        if (listener != null) {
            listener.onSuccess(drawable);
        }
    }
}
