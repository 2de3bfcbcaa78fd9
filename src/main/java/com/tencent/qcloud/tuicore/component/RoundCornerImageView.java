/*
 * Draws an image view clipped to a rounded rectangle that covers its full bounds, with a corner
 * radius that defaults to 8dp and can be changed at runtime.
 */
package com.tencent.qcloud.tuicore.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.tencent.qcloud.tuicore.util.ScreenUtil;

/**
 * ImageView clipped to rounded corners (8dp unless set).
 */
public class RoundCornerImageView extends AppCompatImageView {
    private final Path path = new Path();
    private final RectF rect = new RectF();
    /**
     * Radius in pixels: 8dp at the system density, e.g. 8 × 2.625 + 0.5 = 21.5, truncated to 21
     * px.
     */
    private float radius = ScreenUtil.getPxByDp(8.0F);

    public RoundCornerImageView(Context context) {
        super(context);
    }

    public RoundCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundCornerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRadius(float radius) {
        this.radius = radius;
        // Redraws so the new radius takes effect at once.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The clip path is rebuilt on every draw from the current size and radius, so both resizes
        // and setRadius are picked up; reusing the fields avoids allocating in onDraw.
        path.reset();
        rect.set(0, 0, getWidth(), getHeight());
        path.addRoundRect(rect, radius, radius, Path.Direction.CW);
        // save/restore confines the clip to the image drawing, so later drawing on the same canvas
        // is not clipped.
        canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restore();
    }
}
