/*
 * Renders an inflated layout, whose text comes from the danmaku, as one item on the danmaku
 * canvas. The constructor inflates the layout and calls measure, which sizes the view, sets bounds
 * and reallocates a bitmap through the config's bitmap factory when needed. draw2 then paints the
 * view into that bitmap once and copies the bitmap to the canvas at the current horizontal
 * position on each call. Movement comes from the AdvLocationProvider returned by
 * createLocationProvider, which holds the item at its edges.
 */
package com.qq.reader.view.votedialogfragment.danmaku;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.qq.reader.module.danmaku.entity.Danmaku;
import com.qq.reader.module.danmaku.provider.DanmakuConfig;
import com.qq.reader.module.danmaku.provider.LocationProvider;
import com.qq.reader.module.danmaku.viewmoduel.AbsDanmakuView;
import com.xx.reader.R;

public class AdvDanamakuLayoutView extends AbsDanmakuView {
    private View contentView;
    private TextView contentText;

    public AdvDanamakuLayoutView(Danmaku danmaku, int i, int i2,
                                 DanmakuConfig danmakuConfig) {
        super(danmaku, i, i2, danmakuConfig);
        // dstRect and srcRect are already initialized at this point, because field initializers
        // run right after super() returns and before this body. measure() below needs contentView
        // and contentText to be assigned first.
        this.contentView = View.inflate(danmakuConfig.getContext(),
                R.layout.danmaku_adv_item_layout, null);
        this.contentText = (TextView) this.contentView.findViewById(com.xx.pay.R.id.content);
        measure();
    }

    @Override
    protected void onBind(Danmaku danmaku) {

    }

    @Override
    protected void initViews(Danmaku danmaku) {

    }

    /**
     * These rects are reused on every frame instead of being allocated; measure sets srcRect to
     * cover the whole bitmap, and draw2 recomputes dstRect.
     */
    private Rect dstRect = new Rect();
    private Rect srcRect = new Rect();

    private void drawToBitmap() {
        // The rendered flag is flipped even when bitmap is null, so the view is painted into the
        // bitmap at most once per instance. A bitmap assigned after the first call is not painted
        // by this method.
        if (!this.rendered.getAndSet(true) && this.bitmap != null) {
            Canvas canvas = new Canvas(this.bitmap);
            // Clearing first means earlier pixels in the bitmap cannot show through the
            // transparent parts of the layout.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            contentView.draw(canvas);
        }
    }

    @Override
    public void draw2(Canvas canvas, int i, int i2, int i3) {
        drawToBitmap();
        if (canvas != null && this.bitmap != null) {
            // The destination is the same size as srcRect, so the bitmap is drawn unscaled, with
            // its left edge at positions[0] and its top at i.
            dstRect.set(positions[0], i, positions[0] + srcRect.width(), i + srcRect.height());
            canvas.drawBitmap(this.bitmap, srcRect, dstRect, paint);
        }
    }

    @Override
    public void measure() {
        // This block runs only while bounds is empty, so later calls do nothing once a non-zero
        // size has been measured. A layout that measures to zero width or height leaves bounds
        // empty and is measured again on the next call.
        if (this.bounds.isEmpty()) {
            contentText.setText(danmaku.getText());
            DisplayMetrics displayMetrics = this.config.getContext().getResources().getDisplayMetrics();
            // UNSPECIFIED lets the layout take its natural size; the screen dimensions are only
            // passed along as the spec size.
            int measureSpec = View.MeasureSpec.makeMeasureSpec(displayMetrics.widthPixels, View.MeasureSpec.UNSPECIFIED);
            int measureSpec2 = View.MeasureSpec.makeMeasureSpec(displayMetrics.heightPixels, View.MeasureSpec.UNSPECIFIED);
            contentView.measure(measureSpec, measureSpec2);
            contentText.layout(0, 0, contentView.getMeasuredWidth(), contentView.getMeasuredHeight());
            this.bounds.set(0.f, 0.f, contentView.getMeasuredWidth(), contentView.getMeasuredHeight());

            // The bitmap is reallocated only when none exists or its size differs. For example,
            // 200x40 bounds with an existing 200x40 bitmap keep it, while 180x40 bounds recycle it
            // and create a new ARGB_8888 bitmap. Without a bitmap factory the bitmap stays null
            // and draw2 draws nothing.
            if (this.bitmap == null || this.bitmap.getHeight() != this.bounds.height() || this.bitmap.getWidth() != this.bounds.width()) {
                if (this.bitmap != null) {
                    if (this.config != null && this.config.getBitmapFactory() != null) {
                        this.config.getBitmapFactory().recycle(this.bitmap);
                    }
                    this.bitmap = null;
                }
                if (this.config != null && this.config.getBitmapFactory() != null) {
                    this.bitmap = this.config.getBitmapFactory().createBitmap((int) this.bounds.width(), (int) this.bounds.height(), Bitmap.Config.ARGB_8888);
                }
            }
            srcRect.set((int) this.bounds.left, (int) this.bounds.top, (int) this.bounds.right, (int) this.bounds.bottom);
        }
    }

    @Override
    public LocationProvider createLocationProvider(int i, int i2) {
        return new AdvLocationProvider(i, i2);
    }

    @Override
    public String toString() {
        return "广告";
    }
}
