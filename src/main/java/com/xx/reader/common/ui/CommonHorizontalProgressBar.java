/*
 * A custom View whose onDraw paints a pill-shaped bar: a stroked outline over the whole width and,
 * when progress is above zero, a filled rounded rectangle over the matching share. The setters
 * store or clamp their value and invalidate, so the next draw uses it.
 */
package com.xx.reader.common.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** A rounded horizontal bar: a border of the whole track and a fill of progress percent (0..100). */
public class CommonHorizontalProgressBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int progress;
    private int progressColor = Color.GRAY;
    private int borderColor = Color.LTGRAY;

    public CommonHorizontalProgressBar(Context context) {
        this(context, null);
    }

    public CommonHorizontalProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(int progress) {
        // Values out of range are clamped, so -5 becomes 0 and 150 becomes 100.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setProgressColor(int color) {
        this.progressColor = color;
        invalidate();
    }

    public void setBorderColor(int color) {
        this.borderColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The border is an eighth of the height but at least 1 px; a height of 16 gives a 2 px
        // border and a corner radius of 8.
        float stroke = Math.max(1f, getHeight() / 8f);
        float radius = getHeight() / 2f;
        rect.set(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(borderColor);
        canvas.drawRoundRect(rect, radius, radius, paint);
        if (progress > 0) {
            // The fill reuses the inset rectangle and shortens only its right edge to the inner
            // width times the percentage; with a width of 202, a stroke of 2 and progress 50, the
            // fill runs from x 1 to 101.
            rect.right = rect.left + (getWidth() - stroke) * progress / 100f;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(progressColor);
            canvas.drawRoundRect(rect, radius, radius, paint);
        }
    }
}
