/*
 * Clips everything the children draw to a rounded rectangle inset by the padding. All three
 * constructors funnel into initAttrs, which reads one shared radius and four optional per-corner
 * overrides from XML into the eight-entry radii array and creates the bounds and path.
 * onSizeChanged records the view size in bounds, and dispatchDraw rebuilds the path from bounds
 * and padding before clipping the children's drawing to it. The layout's own background is drawn
 * before dispatchDraw, so it is not clipped.
 */
package com.qq.reader.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.qq.reader.statistics.hook.view.HookFrameLayout;
import com.xx.reader.basic.R;

/**
 * Layout that clips its children to a rounded rectangle with per-corner radii.
 */
public class RoundLayout extends HookFrameLayout {
    /**
     * Shared radius in pixels; each corner falls back to it when its own attribute is absent.
     */
    private int cornerRadius;
    public RectF bounds;
    public Path clipPath;
    public float[] radii = new float[8];

    public RoundLayout(Context context) {
        this(context, null);
    }

    public RoundLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Rebuilt on every draw, so padding changed after the last size change is still picked up.
        updatePath(this);

        // save and restore confine the clip to the children, so later drawing on the same canvas
        // is not clipped.
        canvas.save();
        canvas.clipPath(clipPath);
        super.dispatchDraw(canvas);
        canvas.restore();
    }

    public void initAttrs(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RoundLayout);
        if(this.cornerRadius == 0) {
            // The fallback 4 is already in pixels, not dp, because getDimensionPixelSize returns
            // defaults unconverted.
            this.cornerRadius = array.getDimensionPixelSize(R.styleable.RoundLayout_attr_round_corner, 4);
        }

        int topLeft = array.getDimensionPixelSize(R.styleable.RoundLayout_attr_round_corner_top_left, this.cornerRadius);
        int topRight = array.getDimensionPixelSize(R.styleable.RoundLayout_attr_round_corner_top_right, this.cornerRadius);
        int bottomLeft = array.getDimensionPixelSize(R.styleable.RoundLayout_attr_round_corner_bottom_left, this.cornerRadius);
        int bottomRight = array.getDimensionPixelSize(R.styleable.RoundLayout_attr_round_corner_bottom_right, this.cornerRadius);
        array.recycle();
        // radii are ordered top-left, top-right, bottom-right, bottom-left (x, y pairs)
        float[] radii = this.radii;
        radii[1] = radii[0] = (float)topLeft;
        radii[3] = radii[2] = (float)topRight;
        radii[5] = radii[4] = (float)bottomRight;
        radii[7] = radii[6] = (float)bottomLeft;
        this.bounds = new RectF();
        this.clipPath = new Path();
        this.setLayerType(LAYER_TYPE_HARDWARE, null);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // bounds always starts at the origin, so only its width and height are read later.
        this.bounds.set(0.0F, 0.0F, (float)w, (float)h);
        this.updatePath(this);
    }

    public void updatePath(View view) {
        int width = (int)this.bounds.width();
        int height = (int)this.bounds.height();
        RectF rect = new RectF();
        rect.left = (float)view.getPaddingLeft();
        rect.top = (float)view.getPaddingTop();
        // Example: a 200 by 100 view with 10 px padding on every side gives the rectangle 10, 10,
        // 190, 90.
        rect.right = (float)(width - view.getPaddingRight());
        rect.bottom = (float)(height - view.getPaddingBottom());
        this.clipPath.reset();
        this.clipPath.addRoundRect(rect, this.radii, Path.Direction.CW);
    }
}
