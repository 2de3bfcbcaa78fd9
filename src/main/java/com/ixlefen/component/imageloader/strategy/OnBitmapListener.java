package com.ixlefen.component.imageloader.strategy;

import android.graphics.Bitmap;

/** Result of an asynchronous bitmap load. */
public interface OnBitmapListener {
    void onSuccess(Bitmap bitmap);

    void onFail(String msg);
}
