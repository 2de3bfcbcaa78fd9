/*
 * Glide target that passes a loaded Bitmap to an IBitmapLoader.Callback. onResourceReady forwards
 * to onBitmapReady, which calls the stored callback.
 */
package com.qq.reader.cservice.download;

import android.graphics.Bitmap;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.qq.reader.component.download.custom.IBitmapLoader;

class BitmapLoadTarget extends SimpleTarget<Bitmap> {
    IBitmapLoader.Callback callback;
    BitmapLoadTarget(IBitmapLoader.Callback callback){
        this.callback = callback;
    }

    public void onResourceReady(Bitmap bitmap, Transition transition) {
        // The raw transition is only cast and passed on. Just the bitmap reaches the callback.
        onBitmapReady(bitmap, (Transition<? super Bitmap>)transition);
    }

    public void onBitmapReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
        callback.onBitmapLoaded(bitmap);
    }


}
