/*
 * Creates and takes back the bitmaps danmaku views draw into; destroy runs when the config is
 * released.
 */
package com.qq.reader.module.danmaku.provider;

import android.graphics.Bitmap;

public interface DanmakuBitmapFactory {
    public void recycle(Bitmap bitmap);

    public Bitmap createBitmap(int width, int height, Bitmap.Config config);

    void destroy();
}
