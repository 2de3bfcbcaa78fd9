/*
 * Draws a linear shadow gradient filling the whole view. The constructor picks one of two
 * gradients by direction, onLayout sizes the drawable to the view, and onDraw paints it, so the
 * drawable has its real size only after the first layout.
 */
package com.ixlefen.reader.framework.view.content;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

public class QShadowView extends View {

    private final Rect bounds = new Rect();

    private int[] gradientColors;

    private GradientDrawable shadowDrawable;


    public QShadowView(Context context, boolean isHorizontal) {
        super(context);
        initGradient( isHorizontal);
    }

    private void initGradient(boolean isHorizontal) {

        // Horizontal shadows fade from top to bottom; vertical ones run right to left with the
        // same two colors in swapped order.
        if (isHorizontal) {
            gradientColors = new int[]{0x80111111, 0x00111111};
            shadowDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradientColors);
        }else {
            gradientColors = new int[]{0x00111111,0x80111111};
            shadowDrawable = new GradientDrawable( GradientDrawable.Orientation.RIGHT_LEFT,gradientColors);
        }
        shadowDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (shadowDrawable != null) {
            shadowDrawable.setCallback(null);
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        shadowDrawable.draw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Bounds are in the view's own coordinates starting at 0,0; for example, left 100 and
        // right 130 give a width of 30.
        bounds.set(0, 0, right -left , bottom - top);
        shadowDrawable.setBounds(bounds);
    }
}
