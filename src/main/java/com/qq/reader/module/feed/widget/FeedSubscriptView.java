/*
 * Draws a corner badge. onDraw fills a right triangle over the top-right half of the view and
 * writes the view's text along a diagonal line, in place of normal TextView drawing. The two Paint
 * and Path pairs are built once in the constructor and reset on each frame. setConceptBgColor
 * changes the triangle colour and asks for a redraw.
 */
package com.qq.reader.module.feed.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.qq.reader.statistics.hook.view.HookTextView;

/**
 * 思路，通过绘制三角形和沿路径绘制文字，达到类似角标的效果
 */
public class FeedSubscriptView extends HookTextView {

    private Paint bgPaint = new Paint();
    private Path bgPath;

    private Paint textPaint;
    private Path textPath;

    public FeedSubscriptView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bgPaint.setColor(0xFF5CA1E6);
        bgPaint.setStrokeCap(Paint.Cap.ROUND);
        bgPaint.setAntiAlias(true);
        bgPath = new Path();


        textPaint = new Paint();
        // Text colour and size are copied once from the TextView attributes; changing them later
        // does not update textPaint.
        textPaint.setColor(getTextColors().getDefaultColor());
        textPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setTextSize(getTextSize());
        textPaint.setAntiAlias(true);
        textPath = new Path();
        //关闭硬件加速
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 绘制背景
        // 画个三角形
        bgPath.reset();
        // The triangle's corners are top-left, top-right and bottom-right; for a 100×60 view that
        // is (0,0), (100,0) and (100,60).
        bgPath.moveTo(0, 0);
        bgPath.lineTo(getWidth(), 0);
        bgPath.lineTo(getWidth(), getHeight());
        bgPath.lineTo(0, 0);
        canvas.drawPath(bgPath, bgPaint);


        //沿斜线路径绘制文字
        float x0 = getMeasuredWidth() * 0.4f;
        // The text line runs from 40% of the way along the top edge to 60% of the way down the
        // right edge; for a 100×60 view that is (40,0) to (100,36).
        float y0 = 0;

        float x1 = getMeasuredWidth();
        float y1 = getMeasuredHeight() * 0.6f;


        textPath.reset();
        textPath.moveTo(x0, y0);
        textPath.lineTo(x1, y1);
        // Half the text size is used as both the along-path and the off-path offset. super.onDraw
        // is never called, so this replaces the usual text drawing.
        canvas.drawTextOnPath(getText().toString(), textPath, getTextSize() / 2, getTextSize() / 2, textPaint);
    }

    public void setConceptBgColor(int conceptBgColor) {
        bgPaint.setColor(conceptBgColor);
        // postInvalidate can be called from outside the UI thread.
        postInvalidate();
    }
}
