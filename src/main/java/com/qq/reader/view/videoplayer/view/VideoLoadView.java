/*
 * Draws a white, round-capped 270-degree arc and turns it: the turn runnable moves the start angle
 * 12 degrees and posts itself again every timePeriod milliseconds while the view is shown.
 * onVisibilityChanged starts the loop and onDetachedFromWindow stops it. At the default 30 ms, a
 * full turn takes 30 steps, or 900 ms.
 */
package com.qq.reader.view.videoplayer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The loading mark of the video controllers (ScrollVideoController): an arc that turns while the
 * view is shown, one step every time period.
 */
public class VideoLoadView extends View {
    private static final int STEP_DEGREES = 12;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private int timePeriod = 30;
    private int startAngle;

    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            // Wraps to 0..359, so from 348 the next step gives 0.
            startAngle = (startAngle + STEP_DEGREES) % 360;
            invalidate();
            // Stops posting once the view or any ancestor is hidden; onVisibilityChanged starts
            // the loop again.
            if (isShown()) {
                postDelayed(this, timePeriod);
            }
        }
    };

    public VideoLoadView(Context context) {
        this(context, null);
    }

    public VideoLoadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoLoadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.WHITE);
    }

    /** The time in milliseconds between two steps of the turning arc. */
    public void setTimePeriod(int timePeriod) {
        this.timePeriod = timePeriod;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Clears any pending step first, so repeated visibility events never run two loops at once
        // and double the speed.
        removeCallbacks(turn);
        if (visibility == VISIBLE && isShown()) {
            postDelayed(turn, timePeriod);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(turn);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is a twelfth of the shorter side and at least 2 px: a 48 px view gets 4 px,
        // and the oval is inset by that much.
        float stroke = Math.max(2f, Math.min(getWidth(), getHeight()) / 12f);
        paint.setStrokeWidth(stroke);
        arcRect.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        canvas.drawArc(arcRect, startAngle, 270, false, paint);
    }
}
