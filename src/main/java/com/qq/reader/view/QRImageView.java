/*
 * Image view that draws its content with rounded corners and an optional rounded border, and can
 * tint itself for night mode. The constructors read the radius, border width and border color from
 * XML attributes, or from shared cover dimensions when those are missing, and then set up a fill
 * paint and a stroke paint. On each draw the image is painted into an offscreen layer. The four
 * corner regions outside the rounded rectangle are erased from that layer, and the border is
 * stroked on top after the layer is merged back. Night-mode styling is applied only when setNight
 * runs, either directly or through applySkin.
 */
package com.qq.reader.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import com.qq.reader.common.view.nightmode.NightModeConfig;
import com.qq.reader.statistics.hook.view.HookAppCompatImageView;
import com.xx.reader.basic.R;
import com.ixlefen.skinengine.SkinnableView;

public class QRImageView extends HookAppCompatImageView implements SkinnableView {
    /**
     * Local drawing rectangle from (0,0) to the view's size, refreshed in onLayout and used both
     * as the layer area and as the border outline.
     */
    private RectF bounds;
    private Paint fillPaint;
    private Drawable shadowDrawable;
    private float shadowHeight;
    private float shadowWidth;

    private Paint strokePaint;
    private float borderWidth;
    private int borderColor;
    /**
     * Corner radius in pixels; zero or less turns off corner cutting and draws the border with
     * square corners.
     */
    private float roundRadius;
    private boolean clipEnabled;
    private int cornerMode;

    /**
     * When true, setNight keeps the day look even while night mode is on.
     */
    private boolean nightKeep;

    public QRImageView(Context context) {
        super(context);
        bounds = new RectF();
        fillPaint = new Paint();
        strokePaint = new Paint();
        roundRadius = 0f;
        borderColor = 0;
        clipEnabled = true;
        cornerMode = 4;
        nightKeep = false;
        initAttributes(context, null, 0);
    }

    public QRImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bounds = new RectF();
        fillPaint = new Paint();
        strokePaint = new Paint();
        roundRadius = 0f;
        borderColor = 0;
        clipEnabled = true;
        cornerMode = 4;
        nightKeep = false;
        initAttributes(context, attrs, 0);
    }

    /**
     * defStyleAttr is passed only to the attribute lookup, not to the superclass constructor.
     */
    public QRImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
        bounds = new RectF();
        fillPaint = new Paint();
        strokePaint = new Paint();
        roundRadius = 0f;
        borderColor = 0;
        clipEnabled = true;
        cornerMode = 4;
        nightKeep = false;
        initAttributes(context, attrs, defStyleAttr);
    }

    /**
     * Each attribute falls back on its own to the shared cover dimension or color, and with no
     * attrs all three defaults are used. The paints are configured after the values are read
     * because the stroke paint copies borderWidth and borderColor.
     */
    private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.QRImageView, defStyle, 0);
            roundRadius = a.getDimension(R.styleable.QRImageView_viewRoundRadius, getResources().getDimension(R.dimen.common_cover_round_radius));
            borderWidth = a.getDimension(R.styleable.QRImageView_viewBorderWidth, getResources().getDimension(R.dimen.common_cover_border_width));
            borderColor = a.getColor(R.styleable.QRImageView_viewBorderColor, getResources().getColor(R.color.common_cover_bound_stroke_color));
            a.recycle();
        } else {
            roundRadius = getResources().getDimension(R.dimen.common_cover_round_radius);
            borderWidth = getResources().getDimension(R.dimen.common_cover_border_width);
            borderColor = getResources().getColor(R.color.common_cover_bound_stroke_color);
        }

        // The shadow height comes from resources, but onLayout later replaces shadowWidth with the
        // laid-out width.
        shadowWidth = getResources().getDimension(R.dimen.common_cover_shadow_width);
        shadowHeight = getResources().getDimension(R.dimen.common_cover_shadow_height);
        shadowDrawable = getContext().getResources().getDrawable(R.drawable.common_cover_shadow);

        initFillPaint();
        initStrokePaint();
        // Only resets the flag; the night look itself is not applied until setNight is called.
        setNightKeep(false);
    }

    private void initStrokePaint() {
        strokePaint.setStrokeWidth(borderWidth);
        strokePaint.setColor(borderColor);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
    }

    private void initFillPaint() {
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Builds the region outside the bottom-left quarter circle, reaching 1 px past the left and
     * bottom edges so anti-aliased pixels at the border are covered too. With height 100 and
     * radius 8, it spans x -1..8 and y 92..101, minus the quarter disk centred at (8,92).
     */
    private Path getLeftBottomPath() {
        Path leftBottom = new Path();
        leftBottom.moveTo(-1, getHeight() - roundRadius);
        leftBottom.lineTo(-1, getHeight() + 1);
        leftBottom.lineTo(roundRadius, getHeight() + 1);
        leftBottom.lineTo(roundRadius, getHeight());
        RectF leftBottomOval = new RectF(0, getHeight() - roundRadius * 2, roundRadius * 2, getHeight());
        leftBottom.arcTo(leftBottomOval, 90, 90);
        leftBottom.close();
        return leftBottom;
    }

    /**
     * Top-left counterpart: the square (-1,-1)..(r,r) with the quarter disk centred at (r,r)
     * removed; the arc runs from (0,r) to (r,0).
     */
    private Path getLeftTopPath() {
        Path leftTop = new Path();
        leftTop.moveTo(-1, -1);
        leftTop.lineTo(-1, roundRadius);
        leftTop.lineTo(0, roundRadius);
        RectF leftTopOval = new RectF(0, 0, roundRadius * 2, roundRadius * 2);
        leftTop.arcTo(leftTopOval, 180, 90);
        leftTop.lineTo(roundRadius, -1);

        leftTop.close();
        return leftTop;
    }

    private Path getRightBottomPath() {
        Path rightBottom = new Path();
        rightBottom.moveTo(getWidth() - roundRadius, getHeight() + 1);
        rightBottom.lineTo(getWidth() + 1, getHeight() + 1);
        rightBottom.lineTo(getWidth() + 1, getHeight() - roundRadius);
        rightBottom.lineTo(getWidth(), getHeight() - roundRadius);
        RectF rightBottomOval = new RectF(getWidth() - roundRadius * 2, getHeight() - roundRadius * 2,
                getWidth(), getHeight());
        rightBottom.arcTo(rightBottomOval, 0, 90);
        rightBottom.close();
        return rightBottom;
    }

    /**
     * The arc sweeps -90 degrees, from (width, r) back to (width - r, 0), so the closed path stays
     * on the outside of the top-right curve.
     */
    private Path getRightTopPath() {
        Path rightTop = new Path();
        rightTop.moveTo(getWidth() - roundRadius, -1);
        rightTop.lineTo(getWidth() + 1, -1);
        rightTop.lineTo(getWidth() + 1, roundRadius);
        rightTop.lineTo(getWidth(), roundRadius);
        RectF rightTopOval = new RectF(getWidth() - roundRadius * 2, 0, getWidth(), roundRadius * 2);
        rightTop.arcTo(rightTopOval, 0, -90);
        rightTop.close();
        return rightTop;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Layout arguments are in the parent's coordinates, so bounds start at zero and use the
        // view's own width and height.
        bounds.set(0, 0, getWidth(), getHeight());
        // The shadow width follows the laid-out width and discards the value read from resources.
        shadowWidth = right - left;
        if (shadowDrawable != null) {
            shadowDrawable.setBounds(0, 0, (int) shadowWidth, (int) shadowHeight);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draws into a separate layer so the DST_OUT erasing below removes only this view's
        // pixels, not what the parent drew underneath.
        int saveCount = canvas.saveLayer(bounds, null, 31);
        super.onDraw(canvas);
        if (roundRadius > 0) {
            // Cut the four corners out of the drawn image
            Path leftTop = getLeftTopPath();
            Path leftBottom = getLeftBottomPath();
            Path rightTop = getRightTopPath();
            Path rightBottom = getRightBottomPath();
            // DST_OUT clears destination pixels wherever a path is painted, which leaves each
            // corner transparent. The xfermode is reset afterwards so the shared paint goes back
            // to normal blending.
            fillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            canvas.drawPath(leftTop, fillPaint);
            canvas.drawPath(rightTop, fillPaint);
            canvas.drawPath(leftBottom, fillPaint);
            canvas.drawPath(rightBottom, fillPaint);
            fillPaint.setXfermode(null);
        }
        // Merges the trimmed layer onto the canvas; the border is drawn after this step so the
        // erasing cannot cut into it.
        canvas.restoreToCount(saveCount);
        if (borderWidth > 0) {
            canvas.drawRoundRect(bounds, roundRadius, roundRadius, strokePaint);
        }
    }

    public void setBorderColor(int color) {
        if (strokePaint != null) {
            borderColor = color;
            strokePaint.setColor(color);
        }
    }

    public void setBorderWidth(float width) {
        if (strokePaint != null) {
            borderWidth = width;
            strokePaint.setStrokeWidth(width);
        }
    }

    /**
     * In night mode without nightKeep, dims the image to 201 of 255 alpha and puts a gray
     * background with the same corner radius behind it. Otherwise it restores full opacity and
     * removes any background.
     */
    public void setNight() {
        if (!NightModeConfig.isNightMode || nightKeep) {
            setImageAlpha(255);
            setBackground(null);
        } else {
            setImageAlpha(201);
            GradientDrawable gd = new GradientDrawable();
            gd.setColor(getResources().getColor(R.color.common_color_gray100));
            gd.setCornerRadius(roundRadius);
            setBackgroundDrawable(gd);
        }
    }

    public void setNightKeep(boolean keep) {
        nightKeep = keep;
    }

    /**
     * The stored radius is used from the next onDraw; this method does not request a redraw or
     * update a night background that is already set.
     */
    public void setRoundPx(int roundPx) {
        roundRadius = (float) roundPx;
    }

    public void setShadowDrawable(Drawable drawable) {
        shadowDrawable = drawable;
    }

    public void setShadowWidthAndHeight(int width, int height) {
        shadowWidth = (float) width;
        shadowHeight = (float) height;
    }

    @Override
    public void applySkin() {
        setNight();
    }
}
