/*
 * Carries the shared settings for danmaku rendering: the context, the avatar bitmap cache, a
 * main-thread handler, the track and layer counts, the recycle rules, the render callbacks and the
 * bitmap factory. Values are gathered on Builder and copied into an instance by build(). Before
 * copying, build() fills defaults for the optional parts and throws when the context or image pool
 * is missing. The instance keeps the same map object the builder was given as its image pool, so
 * release() empties the caller's map too. After release() the object getters return null, so
 * release must follow the last render use.
 */
package com.qq.reader.module.danmaku.provider;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.qq.reader.module.danmaku.entity.Danmaku;

import java.util.Map;

public class DanmakuConfig {

    private Context context;//上下文
    private @NonNull
    Map<String, Bitmap> imagePool;//头像的缓存地
    private Handler handler;//主线程的handler
    /**
     * Stays 0 unless setTrackCount is called; build() does not check it.
     */
    private int trackCount;//轨道的总数
    private DanmakuRecycleRules recycleRules;//弹幕的回收规则
    /**
     * Always 3 in a built config, since the builder sets 3 and has no setter for it.
     */
    private int layerCount;//弹幕绘制的层数
    private DanmakuRenderListener renderListener;//弹幕渲染的一些回调
    private DanmakuBitmapFactory bitmapFactory;//bitmap的创建

    /**
     * The factory's destroy() runs before its reference is dropped, so it is told to tear down
     * while the config still holds it.
     */
    public void release() {//销毁的时候先把自己清理掉
        this.context = null;
        this.handler = null;
        this.recycleRules = null;
        this.renderListener = null;
        if (null != this.imagePool) {
            // This clears the very map passed to setImagePool, not a copy, so anyone else holding
            // that map sees it empty.
            this.imagePool.clear();
            this.imagePool = null;
        }
        if (null != this.bitmapFactory) {
            this.bitmapFactory.destroy();
            this.bitmapFactory = null;
        }
    }

    public int getLayerCount() {
        return layerCount;
    }

    public DanmakuBitmapFactory getBitmapFactory() {
        return bitmapFactory;
    }

    public int getTrackCount() {
        return trackCount;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Marked non-null because build() rejects a null pool, but this returns null once release()
     * has run.
     */
    public @NonNull
    Map<String,Bitmap> getImagePool() {
        return imagePool;
    }

    public DanmakuRecycleRules getRecycleRules() {
        return recycleRules;
    }

    public DanmakuRenderListener getRenderListener() {
        return renderListener;
    }

    private DanmakuConfig(Builder builder) {
        context = builder.context;
        handler = builder.handler;
        trackCount = builder.trackCount;
        layerCount = builder.layerCount;
        recycleRules = builder.recycleRules;
        renderListener = builder.renderListener;
        imagePool = builder.imagePool;
        bitmapFactory = builder.bitmapFactory;
    }

    public static final class Builder {
        private Context context;
        private Map<String, Bitmap> imagePool;
        private Handler handler;
        private int trackCount;
        private int layerCount = 3;
        private DanmakuRecycleRules recycleRules;
        private DanmakuRenderListener renderListener;
        private DanmakuBitmapFactory bitmapFactory;

        public Builder setBitmapFactory(DanmakuBitmapFactory bitmapFactory) {
            this.bitmapFactory = bitmapFactory;
            return this;
        }

        /**
         * Defaults are filled in before construction, so a built config never holds a null
         * handler, factory, recycle rule or listener. A missing context or image pool makes this
         * throw a RuntimeException instead.
         */
        public DanmakuConfig build() {
            fillDefaults(this);
            return new DanmakuConfig(this);
        }

        public Builder setTrackCount(int trackCount) {
            this.trackCount = trackCount;
            return this;
        }

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setImagePool(Map<String,Bitmap> imagePool) {
            this.imagePool = imagePool;
            return this;
        }

        public Builder setHandler(Handler handler) {
            this.handler = handler;
            return this;
        }

        public Builder setRecycleRules(DanmakuRecycleRules recycleRules) {
            this.recycleRules = recycleRules;
            return this;
        }

        public Builder setRenderListener(DanmakuRenderListener renderListener) {
            this.renderListener = renderListener;
            return this;
        }

        /**
         * Handler and factory are read through bu and the rest through this; build() passes this,
         * so both refer to the same builder.
         */
        private void fillDefaults(Builder bu) {
            if (bu.handler == null) {
                bu.handler = new Handler(Looper.getMainLooper());
            }
            if (bu.bitmapFactory == null) {
                // The default factory allocates a fresh bitmap on each call and does nothing on
                // recycle or destroy, so bitmaps it hands out are left to the garbage collector.
                bu.bitmapFactory = new DanmakuBitmapFactory() {
                    @Override
                    public Bitmap createBitmap(int width, int height, Bitmap.Config config) {
                        return Bitmap.createBitmap(width, height, config);
                    }

                    @Override
                    public void recycle(Bitmap bitmap) {
                    }

                    @Override
                    public void destroy() {
                    }
                };
            }

            // Checked after the handler and factory defaults, so a failed build leaves those
            // filled on the builder but returns no config.
            if (context == null) {
                fail("context can not be null");
            }

            if (imagePool == null) {
                fail("image pool can not be null");
            }

            if (recycleRules == null) {
                // The default rule answers true for every danmaku.
                recycleRules = new DanmakuRecycleRules() {
                    @Override
                    public boolean shouldRecycle(Danmaku item) {
                        return true;
                    }
                };
            }

            if (renderListener == null) {
                // The default listener ignores every callback, so callers can invoke it without
                // null checks.
                renderListener = new DanmakuRenderListener() {

                    @Override
                    public void onDanmakuDisplayed(Danmaku item) {
                    }

                    @Override
                    public void onRenderFinished() {
                    }

                    @Override
                    public void onDanmakuRemoved(Danmaku danmaku) {
                    }

                    @Override
                    public void onDanmakuClicked(Danmaku danmaku) {
                    }

                    @Override
                    public void onDanmakuPrepared(Danmaku danmaku) {
                    }

                    @Override
                    public void onDraw(Danmaku danmaku) {
                    }

                    @Override
                    public void onNothingDrawn() {
                    }
                };
            }
        }

        private void fail(String msg) {
            throw new RuntimeException(msg);
        }

    }

}
