package com.qq.reader.component.download.custom;

import android.graphics.Bitmap;

/**
 * Image loading for download notifications, supplied by the app.
 */
public interface IBitmapLoader {

    /** Receives the loaded image. */
    interface Callback {
        void onBitmapLoaded(Bitmap bitmap);
    }
}
