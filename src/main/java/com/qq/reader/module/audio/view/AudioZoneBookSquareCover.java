/*
 * An image view that draws its image clipped to a rounded rectangle, then a shadow drawable just
 * below its bottom edge, then a rounded border. onLayout stores the view's bounds in contentRect
 * and sizes the shadow to the view width. onDraw relies on that rect: it draws the image into an
 * offscreen layer and masks it with a DST_IN rounded path. Sizes, colour and the shadow are read
 * from resources in init and can be changed through the setters.
 */
package com.qq.reader.module.audio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.qq.reader.statistics.hook.view.HookAppCompatImageView;
import com.xx.pay.R;
import com.xx.reader.ReaderApplication;

public class AudioZoneBookSquareCover extends HookAppCompatImageView {
    /**
     * shadowWidth is recomputed from the layout width in every onLayout, so a width set through
     * setShadowWidthAndHeight is replaced at the next layout; shadowHeight is kept.
     */
    private float shadowWidth;
    private float shadowHeight;
    private float borderWidth;
    private float roundRadius;

    private RectF contentRect = new RectF();
    private Paint fillPaint = new Paint();
    private Paint strokePaint = new Paint();

    private Drawable shadowDrawable;

    private Path clipPath = new Path();
    
    public AudioZoneBookSquareCover(Context context) {
        super(context);
        init();
    }

    public AudioZoneBookSquareCover(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void initBorderPaint() {
        strokePaint.setStrokeWidth(borderWidth);
        strokePaint.setColor(ReaderApplication.getApplicationImp().getResources().getColor(
                R.color.common_cover_bound_stroke_color));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
    }

    private void initFillPaint() {
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        // DST_IN keeps destination pixels only where this paint draws, so filling the rounded path
        // removes the image outside the rounded corners.
        fillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    private void init() {
        shadowWidth = getResources().getDimension(R.dimen.common_cover_shadow_width);
        shadowHeight = getResources().getDimension(R.dimen.common_cover_shadow_height);
        borderWidth = getResources().getDimension(R.dimen.common_cover_border_width);
        roundRadius = getResources().getDimension(R.dimen.common_cover_round_radius);

        shadowDrawable = getContext().getResources().getDrawable(R.drawable.common_cover_shadow);

        initFillPaint();
        initBorderPaint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The image and its mask share one offscreen layer bounded by contentRect. Without the
        // layer, DST_IN would also erase whatever lies beneath the view on the canvas.
        canvas.saveLayer(contentRect, null, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG );
        super.onDraw(canvas);

        clipPath.reset();
        // The path is rebuilt on every draw from the current contentRect and roundRadius, so
        // changes to either appear on the next frame.
        clipPath.addRoundRect(contentRect, roundRadius, roundRadius, Path.Direction.CCW);
        canvas.drawPath(clipPath, fillPaint);
        canvas.restore();

        if(shadowDrawable != null){
            canvas.save();
            // The canvas is shifted down by the view height, so a shadow with bounds 0..width by
            // 0..shadowHeight lands directly under the image. In a 100px tall view it spans y 100
            // to 100 + shadowHeight.
            canvas.translate(0, getHeight());
            shadowDrawable.draw(canvas);
            canvas.restore();
        }

        // The border is drawn last and outside the layer, so the DST_IN mask does not affect it.
        // The stroke is centred on contentRect's edge.
        canvas.drawRoundRect(contentRect, roundRadius, roundRadius, strokePaint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        contentRect.set(0, 0, getWidth(), getHeight());

        shadowWidth = right - left;
        if(shadowDrawable != null) {
            shadowDrawable.setBounds(0, 0, (int)shadowWidth, (int)shadowHeight);
        }

    }

    //***************************** set methods *****************************//
    public void setBorderColor(int color) {
        if (strokePaint != null) {
            strokePaint.setColor(color);
        }
    }

    public void setBorderWidth(float borderWidth) {
        // Only the paint changes; the borderWidth field keeps its resource value.
        if (strokePaint != null) {
            strokePaint.setStrokeWidth(borderWidth);
        }
    }

    public void setRoundPx(int roundPx) {
        // The new radius is used from the next onDraw, which this setter does not request.
        this.roundRadius = roundPx;
    }

    public void setShadowDrawable(Drawable shadowDrawable) {
        this.shadowDrawable = shadowDrawable;
    }

    public void setShadowWidthAndHeight(int width, int height){
        this.shadowWidth = width;
        this.shadowHeight = height;
    }
    //***************************** set methods end *****************************//


}
