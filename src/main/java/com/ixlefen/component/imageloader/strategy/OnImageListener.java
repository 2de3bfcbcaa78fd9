package com.ixlefen.component.imageloader.strategy;

import android.graphics.drawable.Drawable;

/** Result of an image load into a view. */
public interface OnImageListener {
    void onSuccess(Drawable drawable);

    void onFail(String msg);
}
