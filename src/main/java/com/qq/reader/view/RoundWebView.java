/*
 * Draws a WebView whose four corners are cut to transparent quarter-circles. When setRadius has
 * set a radius above zero, draw renders the whole view into an offscreen bitmap, erases each
 * corner with a destination-out paint, and copies the bitmap onto the real canvas; otherwise it
 * draws normally. The scroll offsets are captured at the start of each draw and read by the four
 * corner methods, so those methods only make sense inside that call. Every constructor creates the
 * paints before any drawing can happen.
 */
package com.qq.reader.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * 圆角WebView
 */
public class RoundWebView extends FixedWebView {
    /**
     * 0 turns off the offscreen path in draw; setRadius does not invalidate, so a new value shows
     * on the next draw.
     */
    private float cornerRadius = 0.f;
    private int scrollOffsetX;
    private int scrollOffsetY;

    private Paint cornerPaint; // 透明矩形画笔

    private Paint bitmapPaint;

    public RoundWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }



    // 绘制底部左侧圆角
    private void drawBottomLeftCorner(Canvas canvas) {
        Path path = new Path();
        path.moveTo(scrollOffsetX, scrollOffsetY + getHeight() - cornerRadius);
        path.lineTo(scrollOffsetX, scrollOffsetY + getHeight());
        path.lineTo(scrollOffsetX + cornerRadius, scrollOffsetY + getHeight());
        path.arcTo(new RectF(scrollOffsetX, scrollOffsetY + getHeight() - cornerRadius * 2, scrollOffsetX + cornerRadius * 2, scrollOffsetY + getHeight()), 90, 90);
        path.close();
        canvas.drawPath(path, cornerPaint);
    }

    // 绘制左上角圆角
    private void drawTopLeftCorner(Canvas canvas) {
        Path path = new Path();
        // With r = 10 and no scroll, the path runs (0,10) to (0,0) to (10,0), then along the arc
        // of the oval (0,0,20,20) from its top point back to its left point, enclosing only the
        // sliver outside the curve.
        path.moveTo(scrollOffsetX, scrollOffsetY + cornerRadius);
        path.lineTo(scrollOffsetX, scrollOffsetY);
        path.lineTo(scrollOffsetX + cornerRadius, scrollOffsetY);
        path.arcTo(new RectF(scrollOffsetX, scrollOffsetY, scrollOffsetX + cornerRadius * 2, scrollOffsetY + cornerRadius * 2), -90, -90);
        path.close();
        canvas.drawPath(path, cornerPaint);
    }

    // 同样方法绘制其他两个角
    private void drawBottomRightCorner(Canvas canvas) {
        Path path = new Path();
        path.moveTo(scrollOffsetX + getWidth() - cornerRadius, scrollOffsetY + getHeight());
        path.lineTo(scrollOffsetX + getWidth(), scrollOffsetY + getHeight());
        path.lineTo(scrollOffsetX + getWidth(), scrollOffsetY + getHeight() - cornerRadius);
        path.arcTo(new RectF(scrollOffsetX + getWidth() - cornerRadius * 2, scrollOffsetY + getHeight() - cornerRadius * 2, scrollOffsetX + getWidth(), scrollOffsetY + getHeight()), 0, 90);
        path.close();
        canvas.drawPath(path, cornerPaint);
    }

    private void drawTopRightCorner(Canvas canvas) {
        Path path = new Path();
        path.moveTo(scrollOffsetX + getWidth(), scrollOffsetY + cornerRadius);
        path.lineTo(scrollOffsetX + getWidth(), scrollOffsetY);
        path.lineTo(scrollOffsetX + getWidth() - cornerRadius, scrollOffsetY);
        path.arcTo(new RectF(scrollOffsetX + getWidth() - cornerRadius * 2, scrollOffsetY, scrollOffsetX + getWidth(), scrollOffsetY + cornerRadius * 2), -90, 90);
        path.close();
        canvas.drawPath(path, cornerPaint);
    }

    private void initPaints() {
        cornerPaint = new Paint();
        cornerPaint.setColor(Color.WHITE);
        cornerPaint.setAntiAlias(true);
        // DST_OUT removes the destination wherever the source is opaque, so painting the corner
        // shapes clears those pixels; the white colour never shows.
        cornerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        bitmapPaint = new Paint();
        // No transfer mode means normal source-over drawing, so the cleared corners let whatever
        // is behind the view show through.
        bitmapPaint.setXfermode(null);
    }

    @Override
    public void draw(Canvas canvas) {
        if (cornerRadius > 0) {
            scrollOffsetX = getScrollX();
            scrollOffsetY = getScrollY();
            // Content is drawn at scroll-offset coordinates, so the bitmap must reach from the
            // origin to the scroll offset plus the view size; a new bitmap is allocated on every
            // draw.
            Bitmap bitmap = Bitmap.createBitmap(scrollOffsetX + getWidth(), scrollOffsetY + getHeight(), Bitmap.Config.ARGB_8888);
            Canvas bitmapCanvas = new Canvas(bitmap);
            super.draw(bitmapCanvas);
            // Corners are erased after super.draw so they cut through everything the WebView
            // painted.
            drawTopLeftCorner(bitmapCanvas);
            drawTopRightCorner(bitmapCanvas);
            drawBottomLeftCorner(bitmapCanvas);
            drawBottomRightCorner(bitmapCanvas);
            canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
            // A software canvas holds nothing after this call; a hardware canvas records the
            // bitmap for later rendering, so there it is left to the garbage collector.
            if (!canvas.isHardwareAccelerated()) {
                bitmap.recycle();
            }
        } else {
            super.draw(canvas);
        }
    }

    public void setRadius(float radius) {
        this.cornerRadius = radius;
    }

    public RoundWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public RoundWebView(Context context) {
        super(context);
        initPaints();
    }
}
