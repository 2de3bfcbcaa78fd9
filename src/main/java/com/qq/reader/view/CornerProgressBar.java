/*
 * Draws a horizontal bar from the two layers of a layer-list drawable: the background layer fills
 * the padded track, and the progress layer fills a percentage of its width. onLayout sets the
 * track rectangle, setProgress stores the percentage and requests a redraw, and onDraw sizes and
 * paints both layers. The bar paints only these layers, without calling the parent's onDraw.
 */
package com.qq.reader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;

import com.xx.reader.R;

public class CornerProgressBar extends ProgressBar {
    private int progress2 = 0;
    /**
     * Track rectangle in view-local coordinates with padding removed; it stays all zeros until the
     * first layout, so nothing is painted before then.
     */
    private final Rect bounds = new Rect();
    private Rect progressBounds = new Rect();

    private Drawable backgroundDrawable;

    public CornerProgressBar(Context context) {
        super(context);
        loadCornerRadius(context);
    }

    private void loadCornerRadius(Context context) {
        // The resource must be a LayerDrawable, because onDraw casts it without checking.
        backgroundDrawable = context.getResources().getDrawable(R.drawable.endpage_progressbar_style);

    }


    @Override
    protected synchronized void onDraw(Canvas canvas) {
        progressBounds.set(bounds);
        // progress2 is read as a percentage of the track width, multiplied before dividing to keep
        // integer precision. For example, width 200 at 30 gives right = left + 60.
        progressBounds.right = bounds.left + bounds.width() * progress2 / 100;
        LayerDrawable layerDrawable = (LayerDrawable) this.backgroundDrawable;
        Drawable backgroundDrawable = layerDrawable.findDrawableByLayerId(android.R.id.background);
        Drawable progressDrawable = layerDrawable.findDrawableByLayerId(android.R.id.progress);

        // A missing layer id is skipped, so a layer-list without a background layer still draws
        // the progress.
        if(backgroundDrawable != null){
            backgroundDrawable.setBounds(bounds);
            backgroundDrawable.draw(canvas);
        }

        if(progressDrawable != null){
            progressDrawable.setBounds(progressBounds);
            progressDrawable.draw(canvas);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        bounds.left = getPaddingLeft();
        bounds.top = getPaddingTop();
        // Width and height come from the new edges minus padding. Example: left 0, right 300 and
        // 10px padding on each side give a track from 10 to 290.
        bounds.right = right - left - getPaddingRight();
        bounds.bottom = bottom - top - getPaddingBottom();
    }

    public CornerProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadCornerRadius(context);
    }

    public CornerProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadCornerRadius(context);
    }

    /**
     * The value is stored without clamping. Anything outside 0..100 gives a bar wider than the
     * track, or a right edge left of the track's start.
     */
    public synchronized void setProgress(int progress) {
        this.progress2 = progress;
        invalidate();
    }

}
