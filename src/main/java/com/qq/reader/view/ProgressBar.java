/*
 * A view that draws a rounded bar filling the given percentage of its clip width, shaded with a
 * gradient from startColor to endColor. Progress above 100 draws nothing at all. setProgress
 * stores the value and schedules a redraw. Each draw reuses the cached gradient unless the bar's
 * width has changed since the previous draw.
 */
package com.qq.reader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;

import com.qq.reader.statistics.hook.view.HookView;
import com.xx.reader.basic.R;

/**
 * Description: 自定义进度条
 */
public class ProgressBar extends HookView {
    private int endColor = 0xff00b386;
    private int startColor = 0xffffa421;
    private double progress;
    private int color = 0xff00b386;
    private final float strokeWidth = 2f;
    private float cornerRadius = 1f;
    private LinearGradient progressGradient = null;
    private float lastGradientWidth = 0f;

    public ProgressBar(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        loadCornerRadius(context);
    }

    public ProgressBar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        loadCornerRadius(context);
    }

    public ProgressBar(Context context) {
        super(context);
        loadCornerRadius(context);
    }

    private void loadCornerRadius(Context context) {
        // Replaces the initial 1f with the pixel value of the common_dp_2 dimension.
        cornerRadius = (float)context.getResources().getDimensionPixelOffset(R.dimen.common_dp_2);
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.progress > 100.0D)
            return;
        Rect clipBounds = canvas.getClipBounds();
        Paint paint = new Paint();
        RectF rect = new RectF(clipBounds);
        paint.setAntiAlias(true);
        // With a clip 200 pixels wide and progress 40, the width is 200*40/100 = 80. This is also
        // used directly as the right edge.
        float width = (float)((clipBounds.right - clipBounds.left) * this.progress / 100.0D);
        rect.right = width;
        // Rebuilds the shader only when the filled width changes, so the gradient always spans
        // exactly the filled part.
        if (progressGradient == null || lastGradientWidth != width) {
            progressGradient = new LinearGradient(clipBounds.left, clipBounds.top, width, clipBounds.bottom,new int[]{ startColor,endColor}, null, Shader.TileMode.REPEAT);
            lastGradientWidth = width;
        }
        paint.setShader(progressGradient);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
        canvas.save();
        canvas.restore();
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setProgress(double progress) {
        this.progress = progress;
        // postInvalidate lets the progress be set from a thread other than the UI thread.
        postInvalidate();
    }
}
