package com.ixlefen.reader.framework.view.pageflip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * The curling page of {@link NewRealFlipView}. It draws the page held in its bitmap as it is folded
 * by the touch point: a page pulled from the right edge folds back over itself (the fold lies
 * halfway between the touch point and the right edge, the back of the fold is drawn in the
 * background colour), and a page pulled in from the left edge is uncovered up to the touch point.
 */
public class RealFlipImpl extends View {

    private static final int SHADOW_WIDTH = 20;

    /**
     * x of the pulled corner, negative once it has passed the left edge
     */
    public float offsetX;
    private float touchY;
    private boolean fromLeft;
    private boolean existPage;
    private Bitmap bitmap;
    private int bgColor = Color.WHITE;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Drawable foldShadow = ShadowDrawable.createShadowDrawable(false);

    public RealFlipImpl(Context context) {
        super(context);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setBgColor(int color) {
        this.bgColor = color;
    }

    public void setExistPage(boolean existPage) {
        this.existPage = existPage;
    }

    /**
     * Start corner of an automatic turn.
     */
    public void setStartXY(float x, float y) {
        setPullXY(x, y);
    }

    /**
     * First point of a drag; its side decides whether the page folds back or comes in from the left.
     */
    public void setPullXY(float x, float y) {
        fromLeft = x < getWidth() / 2f;
        setTouchXY(x, y);
    }

    public void setTouchXY(float x, float y) {
        this.offsetX = x;
        this.touchY = y;
    }

    public void reset() {
        existPage = false;
        offsetX = 0;
        touchY = 0;
        fromLeft = false;
    }

    /**
     * Distances from the touch point to the end of a completed turn: a next page folds off past the
     * left edge, a previous page is uncovered up to the right edge.
     */
    public int[] calculateScrollDistances(boolean isNext) {
        int width = getWidth();
        int dx = isNext ? (int) (-width - offsetX) : (int) (width - offsetX);
        return new int[]{dx, 0};
    }

    /**
     * Distances from the touch point back to where the turn started.
     */
    public int[] calculateRollbackDistances(boolean isNext) {
        int width = getWidth();
        int dx = isNext ? (int) (width - offsetX) : (int) (-offsetX - 1);
        return new int[]{dx, 0};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!existPage || bitmap == null || bitmap.isRecycled()) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        if (fromLeft) {
            float edge = Math.max(0, Math.min(offsetX, width));
            int save = canvas.save();
            canvas.clipRect(0, 0, edge, height);
            canvas.drawBitmap(bitmap, 0, 0, null);
            canvas.restoreToCount(save);
            foldShadow.setBounds((int) edge, 0, (int) edge + SHADOW_WIDTH, height);
            foldShadow.draw(canvas);
        } else {
            float fold = Math.max(0, Math.min((offsetX + width) / 2f, width));
            int save = canvas.save();
            canvas.clipRect(0, 0, fold, height);
            canvas.drawBitmap(bitmap, 0, 0, null);
            canvas.restoreToCount(save);
            float backLeft = Math.max(0, offsetX);
            if (backLeft < fold) {
                paint.setColor(bgColor);
                canvas.drawRect(backLeft, 0, fold, height, paint);
            }
            foldShadow.setBounds((int) fold, 0, (int) fold + SHADOW_WIDTH, height);
            foldShadow.draw(canvas);
        }
    }
}
