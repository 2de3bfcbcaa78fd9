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
    /**
     * Horizontal bar filled from the left with a gradient from startColor to endColor, in
     * proportion to progress.
     */
    private int endColor = 0xff00b386;
    private int startColor = 0xffffa421;
    private double progress;
    private int color = 0xff00b386;
    private final float strokeWidth = 2f;
    private float cornerRadius = 1f;
    private LinearGradient progressGradient = null;
    private float lastGradientWidth = 0f;

    public ProgressBar(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        loadCornerRadius(context);
    }

    public ProgressBar(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
        loadCornerRadius(paramContext);
    }

    public ProgressBar(Context paramContext) {
        super(paramContext);
        loadCornerRadius(paramContext);
    }

    private void loadCornerRadius(Context context) {
        // Replaces the 1f default with a dimension from resources, so the radius follows screen
        // density.
        cornerRadius = (float)context.getResources().getDimensionPixelOffset(R.dimen.common_dp_2);
    }

    protected void onDraw(Canvas paramCanvas) {
        super.onDraw(paramCanvas);
        // A value above 100 draws nothing.
        if (this.progress > 100.0D)
            return;
        Rect clipBounds = paramCanvas.getClipBounds();
        Paint localPaint = new Paint();
        RectF localRectF = new RectF(clipBounds);
        localPaint.setAntiAlias(true);
        // The filled width is a share of the clip width, e.g. 300 px at 40 gives 120 px.
        float width = (float)((clipBounds.right - clipBounds.left) * this.progress / 100.0D);
        localRectF.right = width;
        // The gradient spans only the filled part, so it is rebuilt only when that width changes.
        if (progressGradient == null || lastGradientWidth != width) {
            progressGradient = new LinearGradient(clipBounds.left, clipBounds.top, width, clipBounds.bottom,new int[]{ startColor,endColor}, null, Shader.TileMode.REPEAT);
            lastGradientWidth = width;
        }
        localPaint.setShader(progressGradient);
        paramCanvas.drawRoundRect(localRectF, cornerRadius, cornerRadius, localPaint);
        paramCanvas.save();
        paramCanvas.restore();
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setProgress(double paramInt) {
        this.progress = paramInt;
        // postInvalidate lets progress be set from a non-UI thread.
        postInvalidate();
    }
}
