/*
 * Renders a SimpleLayoutDanmakuData by inflating its layout, measuring it at its preferred size
 * and painting it into a bitmap that is copied onto the canvas at the danmaku's x position every
 * frame. measure binds the data, sizes the bitmap through the config's bitmap factory and marks it
 * stale. The next draw2 repaints it, and later frames reuse its pixels.
 */
package com.qq.reader.module.danmaku.helper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.qq.reader.module.danmaku.entity.Danmaku;
import com.qq.reader.module.danmaku.provider.DanmakuConfig;
import com.qq.reader.module.danmaku.provider.LocationProvider;
import com.qq.reader.module.danmaku.viewmoduel.AbsDanmakuView;
import com.ixlefen.baseutil.YWDeviceUtil;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Bitmap backed danmaku view displaying {@link SimpleLayoutDanmakuData}.
 */
public class SimpleLayoutDanmakuView extends AbsDanmakuView<SimpleLayoutDanmakuData> {

    private Rect drawBounds = new Rect();
    private Rect bitmapBounds = new Rect();
    protected View layoutView;
    /**
     * Set once the bitmap is painted for the current measurement; measure clears it.
     */
    private AtomicBoolean rendered2 = new AtomicBoolean(false);

    public SimpleLayoutDanmakuView(SimpleLayoutDanmakuData danmaku, int yDp, int surfaceWidth, DanmakuConfig config) {
        super(danmaku, yDp, surfaceWidth, config);
        // Inflated without a parent, so it is never attached and is only drawn by hand into the
        // bitmap.
        layoutView = View.inflate(config.getContext(), danmaku.getLayoutRes(), null);
        measure();
    }

    @Override
    protected final void onBind(Danmaku danmaku) {
        // no-op
    }

    @Override
    protected final void initViews(Danmaku danmaku) {
        // no-op
    }

    private void renderToBitmap() {
        // getAndSet limits repainting to once per measure, even when bitmap is null at that
        // moment.
        if (rendered2.getAndSet(true)) {
            return;
        }
        if (bitmap != null) {
            Canvas canvas = new Canvas(bitmap);
            // Clearing first keeps leftover pixels from a pooled bitmap or an earlier render out
            // of transparent areas.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            layoutView.draw(canvas);
        }
    }

    @Override
    public void draw2(Canvas canvas, int y, int t, int v) {
        renderToBitmap();
        if (bounds.isEmpty() || canvas == null || bitmap == null) {
            return;
        }
        int count = canvas.save();
        // The destination has the bitmap's size, with its left edge at positions[0] and its top at
        // y.
        drawBounds.set(positions[0], y, positions[0] + bitmapBounds.width(), y + bitmapBounds.height());
        canvas.drawBitmap(bitmap, bitmapBounds, drawBounds, paint);
        // The overlay draws inside the same save and restore, so any canvas changes it makes are
        // undone.
        onDrawOverlay(canvas);
        canvas.restoreToCount(count);
    }

    @Override
    public void measure() {
        SimpleLayoutDanmakuData danmaku1 = (SimpleLayoutDanmakuData) danmaku;
        // After the first measurement this is skipped until the data sets needsMeasure again.
        if (!bounds.isEmpty() && !danmaku1.getNeedsMeasure()) {
            return;
        }
        danmaku1.setNeedsMeasure(false);

        danmaku1.bindView(layoutView);

        int width = YWDeviceUtil.getScreenWidth();
        int height = YWDeviceUtil.getScreenHeight();
        // UNSPECIFIED lets the layout take its own preferred size; the screen dimensions are only
        // hints.
        int w = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.UNSPECIFIED);
        layoutView.measure(w, h);
        layoutView.layout(0, 0, layoutView.getMeasuredWidth(), layoutView.getMeasuredHeight());
        bounds.set(0, 0, layoutView.getMeasuredWidth(), layoutView.getMeasuredHeight());

        // A bitmap of matching size is kept. Otherwise the old one goes back to the factory and a
        // new one is requested. Without a factory, bitmap stays null and draw2 draws nothing.
        if (bitmap == null || bitmap.getWidth() != bounds.width() || bitmap.getHeight() != bounds.height()) {
            if (bitmap != null) {
                if (config != null && config.getBitmapFactory() != null) {
                    config.getBitmapFactory().recycle(bitmap);
                }
                bitmap = null;
            }
            if (config != null && config.getBitmapFactory() != null) {
                bitmap = config.getBitmapFactory().createBitmap((int) bounds.width(), (int) bounds.height(), Bitmap.Config.ARGB_8888);
            }
        }
        bitmapBounds.set((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom);
        rendered2.set(false);
    }

    @Override
    public LocationProvider createLocationProvider(int measuredWidth, int measuredHeight) {
        SimpleLayoutDanmakuData danmaku1 = (SimpleLayoutDanmakuData) danmaku;
        LocationProvider provider = danmaku1.createLocationProvider(measuredWidth, measuredHeight);
        if (provider != null) {
            return provider;
        }
        return super.createLocationProvider(measuredWidth, measuredHeight);
    }

    /**
     * Override to draw custom overlay above the danmaku.
     */
    protected void onDrawOverlay(Canvas canvas) {
        // no-op
    }

    public View getLayoutView() {
        return layoutView;
    }

}
