/*
 * Draws a right-aligned row of translucent white dots with one solid white dot marking
 * currentIndex, shifted by progress. Dot radius and spacing come from dimension resources. The
 * view never consumes touches.
 */
package com.qq.reader.module.bookshelf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.qq.reader.statistics.hook.view.HookView;
import com.xx.pay.R;

public class FlowIndicator extends HookView {
    private int currentIndex = 0;
    private int size = 0;
    private float dotRadius = 6.0f;
    private float dotSpacing = 10.0f;
    private float progress = 0.0f;

    public FlowIndicator(Context context) {
        this(context, null);
    }

    public FlowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotSpacing = context.getResources().getDimensionPixelOffset(R.dimen.common_dp_7);
        dotRadius = context.getResources().getDimensionPixelOffset(R.dimen.common_dp_3);
    }

    public FlowIndicator(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets touches pass to views underneath.
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A single page shows no indicator at all.
        if (size == 1) {
            return;
        }
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        super.onDraw(canvas);
        // The row width is 2 × radius × size plus spacing × (size − 1). With 3 dots, radius 3 and
        // spacing 7 that is 18 + 14 = 32, so the row starts 32 pixels from the right edge.
        float startPos = getWidth() - (dotRadius * 2 * size + dotSpacing * (size - 1));
        for (int i = 0; i < size; i++) {
            paint.setColor(Color.WHITE);
            // 102 of 255 is about 40% opacity for the inactive dots.
            paint.setAlpha(102);
            canvas.drawCircle(
                    startPos + getPaddingLeft() - getPaddingRight() + dotRadius + i * (dotSpacing + dotRadius * 2),
                    getHeight() / 2, dotRadius, paint);
        }
        // Each index step is spacing + 2 × radius, so 13 pixels with spacing 7 and radius 3. A
        // progress of 1 adds spacing + radius, which is 10 pixels.
        float x = startPos + getPaddingLeft() - getPaddingRight() + currentIndex * (dotSpacing + dotRadius * 2)
                + dotRadius + progress * (dotSpacing + dotRadius);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(x, getHeight() / 2, dotRadius, paint);
    }

    /**
     * Only this setter redraws; a new size shows up only after a later redraw, such as one
     * triggered here.
     */
    public void setCurrent(int index) {
        currentIndex = index;
        invalidate();
    }

    public void setSize(int size) {
        this.size = size;
    }
}
