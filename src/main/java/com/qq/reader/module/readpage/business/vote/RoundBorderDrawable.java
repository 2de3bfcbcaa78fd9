/*
 * Draws a bitmap clipped to a rounded rectangle through a BitmapShader. onBoundsChange sets the
 * shader's matrix so the bitmap covers the bounds and is centred, cropping the overflow, and draw
 * then fills the rounded rect with it. A stroked border is drawn over the edge only when it was
 * asked for and its width is above 0.
 */
package com.qq.reader.module.readpage.business.vote;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * A bitmap drawn with round corners (for example an author's icon on the reading page), scaled to cover
 * the drawable's bounds, with an optional border of the given colour and width along the rounded edge.
 */
public class RoundBorderDrawable extends Drawable {

    private final Bitmap bitmap;

    private final float radius;

    private final int borderWidth;

    private final boolean drawBorder;

    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final BitmapShader shader;

    private final Matrix shaderMatrix = new Matrix();

    private final RectF rect = new RectF();

    public RoundBorderDrawable(Bitmap bitmap, float radius, int borderColor, int borderWidth, boolean drawBorder) {
        this.bitmap = bitmap;
        this.radius = radius;
        // A negative width becomes 0, and a width of 0 turns the border off.
        this.borderWidth = Math.max(0, borderWidth);
        this.drawBorder = drawBorder && this.borderWidth > 0;
        this.shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        bitmapPaint.setShader(shader);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(this.borderWidth);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        rect.set(bounds);
        // A bitmap of zero width or height would divide by zero, so the matrix keeps its last
        // value.
        if (bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
            // Takes the larger ratio so that both sides are covered. For bounds 100x50 and a
            // 200x200 bitmap the scale is 0.5, the drawn image is 100x100, and dy is -25, so the
            // top and bottom 25 px are cropped.
            float scale = Math.max(rect.width() / bitmap.getWidth(), rect.height() / bitmap.getHeight());
            float dx = rect.left + (rect.width() - bitmap.getWidth() * scale) / 2f;
            float dy = rect.top + (rect.height() - bitmap.getHeight() * scale) / 2f;
            shaderMatrix.setScale(scale, scale);
            shaderMatrix.postTranslate(dx, dy);
            shader.setLocalMatrix(shaderMatrix);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRoundRect(rect, radius, radius, bitmapPaint);
        if (drawBorder) {
            // The stroke is centred on its path, so the rect is inset by half the width to keep it
            // inside the bounds. The radius shrinks by the same amount, never below 0, so the
            // border follows the clipped corner.
            float half = borderWidth / 2f;
            RectF border = new RectF(rect.left + half, rect.top + half, rect.right - half, rect.bottom - half);
            canvas.drawRoundRect(border, Math.max(0f, radius - half), Math.max(0f, radius - half), borderPaint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        bitmapPaint.setAlpha(alpha);
        borderPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // The filter is set only on the bitmap's paint, so the border keeps its colour.
        bitmapPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Rounded corners leave transparent pixels even when the bitmap is opaque.
        return PixelFormat.TRANSLUCENT;
    }
}
