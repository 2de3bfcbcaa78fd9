/*
 * Frame layout holding exactly one child and painting a border over it. Normally it fills a strip
 * along each edge, with the thickness taken from borderWidths. While setOnDrag(true) is in effect,
 * it instead draws an optional shadow drawable behind the child, stretched past the bounds by
 * shadowPadding. If drawBorderOnDrag is set, it also strokes an outline as thick as the widest
 * side. On attach, clipping is turned off on this view and on every ViewGroup ancestor, so the
 * shadow and outline can show outside the view.
 */
package com.qq.reader.view.recyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qq.reader.statistics.hook.view.HookFrameLayout;

/**
 * 绘制边框的ViewGroup
 */
public class BorderViewGroup extends HookFrameLayout {

    private Paint borderPaint;
    private Rect borderWidths;
    private boolean onDrag = false;
    /**
     * 拖拽行为触发时是否显示边框，默认为true
     */
    private boolean drawBorderOnDrag = true;
    private int strokeWidth;
    private Drawable shadowDrawable;
    private Rect shadowPadding;

    public BorderViewGroup(@NonNull Context context) {
        super(context);
        init(context);
    }

    public BorderViewGroup(@NonNull Context context,
                           @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BorderViewGroup(@NonNull Context context,
                           @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(Color.RED);
        borderPaint.setStyle(Paint.Style.FILL);
        this.setClipChildren(false);
        borderWidths = new Rect();
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // The check runs after super.addView, so a second child is already attached when the
        // exception is thrown.
        if (getChildCount() > 1) {
            throw new RuntimeException("border view group child must is 1");
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Relies on shadowPadding being non-null here; setShadowDrawable sets it together with the
        // drawable.
        if(onDrag && shadowDrawable != null) {
            shadowDrawable.setBounds(-shadowPadding.left, -shadowPadding.top,
                    getWidth() + shadowPadding.right, getHeight() + shadowPadding.bottom);
            shadowDrawable.draw(canvas);
        }
        // The shadow is painted before the children and the border after them, so the shadow sits
        // beneath the child and the border on top of it.
        super.dispatchDraw(canvas);
        if (!onDrag) {
            borderPaint.setStrokeWidth(0);
            borderPaint.setStyle(Paint.Style.FILL);
            canvas.drawRect(0, 0,
                    borderWidths.left, getHeight(), borderPaint);
            canvas.drawRect(0, 0, getWidth(),
                    borderWidths.top, borderPaint);
            canvas.drawRect(getWidth() - borderWidths.right, 0,
                    getWidth(), getHeight(), borderPaint);
            canvas.drawRect(0, getHeight() - borderWidths.bottom,
                    getWidth(), getHeight(), borderPaint);
        } else if(drawBorderOnDrag) {
            // Example: widths of left 0, top 2, right 4, bottom 0 give a stroke of 4. A stroke is
            // centred on the rectangle's edge, so half of it falls outside the view.
            strokeWidth = Math.max(
                    Math.max(borderWidths.left, borderWidths.right),
                    Math.max(borderWidths.top, borderWidths.bottom));
            borderPaint.setStrokeWidth(strokeWidth);
            borderPaint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(0, 0, getWidth(), getHeight(), borderPaint);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ViewParent parent = this.getParent();
        while (parent instanceof ViewGroup) {
            ((ViewGroup) parent).setClipChildren(false);
            parent = parent.getParent();
        }
    }

    /**
     * borderColor is used as a thickness here. Bottom always gets it and left never does. Top gets
     * it only in the first row, and right on every item except the last of a row. With
     * itemNumInRow 3: position 0 gets top and right, 2 gets top only, 4 gets right, and 5 gets
     * neither. itemNumInRow must be positive, since the modulo divides by it.
     */
    public void setEdgeBorder(int position, int itemNumInRow, int borderColor) {
        int left = 0, right = 0, top = 0;
        if (position < itemNumInRow) {
            if ((position + 1) % itemNumInRow == 0) {
                top = borderColor;
            } else {
                top = borderColor;
                right = borderColor;
            }
        } else {
            if ((position + 1) % itemNumInRow != 0) {
                right = borderColor;
            }
        }
        setBorderWidth(left, top, right, borderColor);
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    public void setBorderWidth(int left, int top, int right, int bottom) {
        borderWidths.set(left, top, right, bottom);
        invalidate();
    }

    public void setDrawBorderOnDrag(boolean drawBorderOnDrag) {
        this.drawBorderOnDrag = drawBorderOnDrag;
        invalidate();
    }

    public void setOnDrag(boolean onDrag) {
        this.onDrag = onDrag;
        invalidate();
    }

    public void setShadowDrawable(Drawable drawable, Rect padding) {
        shadowDrawable = drawable;
        shadowPadding = padding;
        invalidate();
    }

}
