/*
 * Keeps a bitmap cache sized to the view and rebuilds it whenever the view's size changes. Drawing
 * and setting a drawable are passed straight to the parent class.
 */
package com.qq.reader.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.qq.reader.statistics.hook.view.HookImageView;

public class ImageViewForRoundBorderDrawable extends HookImageView {
    private Bitmap cachedBitmap; // 用于缓存之前的 bitmap

    public ImageViewForRoundBorderDrawable(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Bitmap.createBitmap throws for a width or height of 0, so each side is raised to at
        // least 1; for example, w=0 and h=300 gives a 1x300 bitmap.
        int width = w > 0 ? w : 1;
        int height = h > 0 ? h : 1;

        // 检查当前的 bitmap 宽高是否满足条件
        if (cachedBitmap == null
                || cachedBitmap.getWidth() != width
                || cachedBitmap.getHeight() != height) {
            // 创建新的 bitmap 并缓存
            cachedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        }
    }

    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        super.setImageDrawable(drawable);
    }

    public ImageViewForRoundBorderDrawable(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ImageViewForRoundBorderDrawable(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
}
