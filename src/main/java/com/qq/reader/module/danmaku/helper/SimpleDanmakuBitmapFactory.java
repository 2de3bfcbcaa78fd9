/*
 * Supplies danmaku bitmaps from Glide's shared bitmap pool and hands them back to that pool
 * instead of freeing them. It also receives application memory callbacks and passes trim levels to
 * GpuTrimMemoryHelper. Construction registers the instance with the application and destroy
 * unregisters it, so each instance keeps receiving callbacks until destroy is called.
 */
package com.qq.reader.module.danmaku.helper;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.qq.reader.module.danmaku.provider.DanmakuBitmapFactory;
import com.xx.reader.ReaderApplication;

public class SimpleDanmakuBitmapFactory implements DanmakuBitmapFactory, ComponentCallbacks2 {

    private ReaderApplication app;

    public SimpleDanmakuBitmapFactory() {
        app = ReaderApplication.getInstance();
        // When the application instance is null nothing is registered, and destroy then does
        // nothing either.
        if (app != null) {
            app.registerComponentCallbacks(this);
        }
    }

    @Override
    public void recycle(Bitmap bitmap) {
        if (bitmap != null) {
            Glide.get(ReaderApplication.getApplicationImp()).getBitmapPool().put(bitmap);
        }
    }

    @Override
    public Bitmap createBitmap(int width, int height, Bitmap.Config config) {
        Bitmap bitmap = Glide.get(ReaderApplication.getApplicationImp()).getBitmapPool().get(width, height, config);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(width, height, config);
        } else {
            // A pooled bitmap of the wrong size goes back to the pool and a fresh one is
            // allocated, so callers always get exactly width by height.
            if (bitmap.getHeight() != height || bitmap.getWidth() != width) {
                Glide.get(ReaderApplication.getApplicationImp()).getBitmapPool().put(bitmap);
                bitmap = Bitmap.createBitmap(width, height, config);
            }
        }
        return bitmap;
    }

    @Override
    public void destroy() {
        if (app != null) {
            app.unregisterComponentCallbacks(this);
        }
    }

    @Override
    public void onTrimMemory(int level) {
        GpuTrimMemoryHelper.trimWindowManagerMemory(level);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onLowMemory() {

    }
}
