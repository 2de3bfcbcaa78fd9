/*
 * Forwards each of Glide's two request callbacks unchanged to a wrapped RequestListener and
 * returns that listener's boolean. Glide takes true to mean the listener handled the event, in
 * which case it does not pass the result on to the target. The class and its constructor are
 * package-private.
 */
package com.ixlefen.component.imageloader.strategy;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/** Hands Glide's callbacks on to the caller's listener and returns its answer. */
class RequestListenerWrapper<R> implements RequestListener<R> {
    /**
     * There is no null check, so a null listener throws NullPointerException at the first
     * callback.
     */
    private final RequestListener<R> listener;

    RequestListenerWrapper(RequestListener<R> listener) {
        this.listener = listener;
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, @Nullable Object model, @NonNull Target<R> target, boolean isFirstResource) {
        return listener.onLoadFailed(e, model, target, isFirstResource);
    }

    @Override
    public boolean onResourceReady(@NonNull R resource, @NonNull Object model, Target<R> target, @NonNull DataSource dataSource, boolean isFirstResource) {
        return listener.onResourceReady(resource, model, target, dataSource, isFirstResource);
    }
}
