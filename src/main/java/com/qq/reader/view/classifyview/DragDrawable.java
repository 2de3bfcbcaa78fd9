/*
 * Snapshots a view into a bitmap through the view's drawing cache and draws that bitmap,
 * optionally over a soft radial shadow. The constructor takes the snapshot and builds the shadow
 * paint once. draw reuses the snapshot and retakes it only when it is missing or recycled. With
 * the shadow on, the intrinsic size grows by a density-scaled padding, and the shadow fills that
 * larger area while the bitmap stays at the top-left, so the shadow shows along the right and
 * bottom edges.
 */
package com.qq.reader.view.classifyview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class DragDrawable extends Drawable {

    private final View targetView;
    private Bitmap cacheBitmap;
    private boolean shadowEnabled;
    private int shadowPadding;
    private final Paint shadowPaint;
    private Rect bounds = new Rect();

    public DragDrawable(@NonNull View targetView) {
        this(targetView,false);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // A missing or recycled snapshot is retaken here. The new bitmap is drawn from the next
        // call on, and the live view is drawn only when retaking it fails.
        if(cacheBitmap == null || cacheBitmap.isRecycled()) {
            targetView.setDrawingCacheEnabled(true);
            targetView.destroyDrawingCache();
            targetView.buildDrawingCache();
            cacheBitmap = Bitmap.createBitmap(targetView.getDrawingCache());
            // 缓存创建失败时直接绘制原 View
            if (cacheBitmap == null || cacheBitmap.isRecycled()) {
                targetView.draw(canvas);
            }
            return;
        }
        if (shadowEnabled) {
            canvas.drawRect(0, 0, getIntrinsicWidth(), getIntrinsicHeight(), shadowPaint);
            canvas.drawBitmap(cacheBitmap, 0, 0,null);
        } else {
            canvas.drawBitmap(cacheBitmap, 0, 0,null);
        }
    }

    @Override
    public void setAlpha(@IntRange(from = 0, to = 255) int alpha) {

    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicHeight() {
        return shadowEnabled ? targetView.getHeight() + shadowPadding : targetView.getHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return shadowEnabled ? targetView.getWidth() + shadowPadding : targetView.getWidth();
    }

    /**
     * @param enableShadow 为 true 时尺寸加上投影边距
     */
    public DragDrawable(@NonNull View targetView, boolean enableShadow) {
        shadowEnabled = enableShadow;
        // 3.5dp rounded down to whole pixels, e.g. 7 at density 2.0 and 10 at density 3.0.
        shadowPadding = (int) (3.5f * targetView.getContext().getResources().getDisplayMetrics().density);
        // Assigned before the getIntrinsic calls below, which read this view's size.
        this.targetView = targetView;
        targetView.setDrawingCacheEnabled(true);
        targetView.destroyDrawingCache();
        targetView.buildDrawingCache();
        cacheBitmap = Bitmap.createBitmap(targetView.getDrawingCache());
        shadowPaint = new Paint();
        // The radius is the mean of the padded width and height: a 100x60 view at density 2 gives
        // 107x67, centre (53,33) and radius 87. The gradient is fixed here, so later resizes of
        // the view change the intrinsic size but not the shadow.
        int shadowRadius = (getIntrinsicHeight() + getIntrinsicWidth()) / 2;
        RadialGradient gradient = new RadialGradient(getIntrinsicWidth() / 2, getIntrinsicHeight() / 2, shadowRadius, new int[]{0x3D000000, 0x00000000}, null, Shader.TileMode.CLAMP);
        shadowPaint.setShader(gradient);
    }
}
