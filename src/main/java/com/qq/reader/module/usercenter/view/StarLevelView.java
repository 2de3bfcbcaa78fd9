/*
 * Draws a row of star bitmaps: curLevel full stars, then empty stars up to maxLevel. The
 * constructor reads both levels and the star size from styled attributes, then decodes the two
 * star drawables and shrinks them to that size. onMeasure sizes the view from the full star unless
 * it is given an exact size. onDraw places the stars side by side, one bitmap width apart.
 */
package com.qq.reader.module.usercenter.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.qq.reader.statistics.hook.view.HookView;
import com.xx.reader.R;

public class StarLevelView extends HookView {
    private Bitmap emptyStar;
    private Bitmap fullStar;
    private int curLevel;
    private int maxLevel;
    private int measuredHeight;
    private int measuredWidth;
    private Context context;
    private Paint paint;
    private int starWidth;
    private int starHeight;

    public StarLevelView(Context context) {
        this(context, null);
    }

    /**
     * Paint(1) sets the anti-alias flag. This must run after starWidth and starHeight are read,
     * since scaleBitmap uses them.
     */
    private void initResources() {
        this.paint = new Paint(1);
        this.fullStar = BitmapFactory.decodeResource(getResources(), com.xx.reader.R.drawable.user_grade_star_full);
        this.emptyStar = BitmapFactory.decodeResource(getResources(), com.xx.reader.R.drawable.user_grade_star_empty);
        this.fullStar = scaleBitmap(this.fullStar);
        this.emptyStar = scaleBitmap(this.emptyStar);
    }

    private Bitmap scaleBitmap(Bitmap src) {
        // Only shrinks: bitmaps within starWidth x starHeight are kept as they are. Larger ones
        // are scaled to starWidth x starHeight.
        return (src.getWidth() > this.starWidth || src.getHeight() > this.starHeight) ? Bitmap.createScaledBitmap(src, this.starWidth, this.starHeight, true) : src;
    }

    /**
     * Full stars are drawn only while curLevel is at most maxLevel, and empty stars fill indexes
     * curLevel to maxLevel - 1, so a curLevel above maxLevel draws nothing. Each star's top sits
     * half a star height down, centering it in the doubled height that onMeasure gives. Example:
     * curLevel 2, maxLevel 5 and 16px stars put full stars at x 0 and 16 and empty ones at 32, 48
     * and 64, all at y 8.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int i;
        for (i = 0; i < this.curLevel && this.curLevel <= this.maxLevel; i++) {
            canvas.drawBitmap(this.fullStar, (float) (this.fullStar.getWidth() * i), (float) (this.fullStar.getHeight() / 2), this.paint);
        }
        for (i = this.curLevel; i < this.maxLevel; i++) {
            canvas.drawBitmap(this.emptyStar, (float) (this.emptyStar.getWidth() * i), (float) (this.emptyStar.getHeight() / 2), this.paint);
        }
    }

    /**
     * Integer.MIN_VALUE is AT_MOST, 0 is UNSPECIFIED and 1073741824 is EXACTLY. For AT_MOST and
     * UNSPECIFIED the width is one full-star width per maxLevel and the height is twice a star's
     * height, ignoring any AT_MOST limit. For EXACTLY the given size is used. Example: 16px stars
     * with maxLevel 5 measure 80 x 32.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        switch (widthMode) {
            case Integer.MIN_VALUE:
            case 0:
                this.measuredWidth = this.fullStar.getWidth() * this.maxLevel;
                break;
            case 1073741824:
                this.measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
                break;
        }
        switch (heightMode) {
            case Integer.MIN_VALUE:
            case 0:
                this.measuredHeight = this.fullStar.getHeight() * 2;
                break;
            case 1073741824:
                this.measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
                break;
        }
        setMeasuredDimension(this.measuredWidth, this.measuredHeight);
    }

    /**
     * Neither setter redraws or remeasures the view; a new maxLevel changes the width only on the
     * next measure pass.
     */
    public void setCurLevel(int level) {
        this.curLevel = level;
    }

    public void setLevel(int curLevel, int maxLevel) {
        this.curLevel = curLevel;
        this.maxLevel = maxLevel;
    }

    public StarLevelView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Attributes are read by index in the startLevel styleable: 0 is the current level (default
     * 1), 3 the max level (default 5), 2 the star width and 1 the star height (each defaulting to
     * common_dp_16). recycle comes only after every read, and initResources runs last because it
     * needs the star size.
     */
    public StarLevelView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.startLevel);
        this.curLevel = typedArray.getInt(0, 1);
        this.maxLevel = typedArray.getInt(3, 5);
        this.starWidth = typedArray.getDimensionPixelSize(2, context.getResources().getDimensionPixelSize(com.xx.pay.R.dimen.common_dp_16));
        this.starHeight = typedArray.getDimensionPixelSize(1, context.getResources().getDimensionPixelSize(com.xx.pay.R.dimen.common_dp_16));
        typedArray.recycle();
        initResources();
    }
}
