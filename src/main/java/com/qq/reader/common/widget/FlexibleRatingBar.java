/*
 * Draws a row of stepCount stars from two drawables and lets the user drag to pick a rating in
 * multiples of stepSize. initDrawables reads attributes, renders each drawable into a bitmap
 * shader and precomputes stepPositions, the x boundary of each step. Without both drawables
 * nothing is drawn and touches do not change the rating. onDraw clamps progress and paints each
 * star as full, empty or split at the fraction, while onTouchEvent maps the finger x to a step and
 * reports the rating on release or cancel.
 */
package com.qq.reader.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;

import com.qq.reader.statistics.hook.view.HookView;
import com.xx.reader.R;

/**
 * 可指定星星图片的评分条，支持按步长拖动选择评分
 */
public class FlexibleRatingBar extends HookView {

    /** 星星未选中状态的图片 */
    private Drawable emptyDrawable;
    /** 星星选中状态的图片 */
    private Drawable fullDrawable;
    /** 星星未选中状态的着色器 */
    private BitmapShader emptyShader;
    /** 星星选中状态的着色器 */
    private BitmapShader fullShader;
    /** 星星未选中状态的画笔 */
    private Paint emptyPaint;
    /** 星星选中状态的画笔 */
    private Paint fullPaint;

    /** 星星未选中状态的矩形 */
    private RectF emptyRect;
    /** 星星选中状态的矩形 */
    private RectF fullRect;

    /** 星星未选中状态绘制的图片矩阵 */
    private Matrix emptyMatrix;
    /** 星星选中状态绘制的图片矩阵 */
    private Matrix fullMatrix;
    /** 每一步对应的x坐标边界 */
    private float[] stepPositions;

    /** 星星评分的个数 */
    private int stepCount = 5;
    /** 是否只读，只读时不响应拖动评分 */
    private boolean readOnly = false;
    /** 默认每一份为1 */
    private float stepSize = 1f;
    /** 每一个星星图片的大小 单位px */
    private int[] itemSize = new int[]{40, 40};
    /** 每一个星星的间距(单位px) */
    private int itemSpacing = 0;

    /**
     * 当前评分
     */
    private float progress = 0;

    private OnRatingChangeListener ratingChangeListener;

    /**
     * 手指抬起或取消时回调当前评分
     */
    public interface OnRatingChangeListener {

        /**
         * On rating changed.
         *
         * @param progress the progress
         */
        void onRatingChanged(float progress);
    }

    public FlexibleRatingBar(Context context) {
        this(context, null);
    }

    public FlexibleRatingBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlexibleRatingBar(Context context, @Nullable AttributeSet attrs,
                             int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDrawables(context, attrs);
    }

    /**
     * Checks for drawables.
     *
     * @return true, if successful
     */
    private boolean hasDrawables() {
        return emptyDrawable != null && fullDrawable != null;
    }

    /**
     * Clamps progress within range [0, stepCount].
     */
    private void clampProgress() {
        // setProgress stores values unclamped, so clamping happens lazily here, e.g. 7 becomes 5
        // with stepCount 5 and -1 becomes 0.
        progress = Math.max(Math.min(progress, stepCount), 0f);
    }

    /**
     * Draw stars.
     *
     * @param canvas the canvas
     */
    private void drawStars(Canvas canvas) {
        for (int i = 0; i < stepCount; i++) {
            float left = getPaddingLeft() + (itemSize[0] + itemSpacing) * i;
            float top = getPaddingTop();
            // With progress 2.5, stars 0 and 1 take this full branch, star 2 takes the split
            // branch, and stars 3 and 4 are drawn empty.
            if (i < progress && i + 1 <= progress) {
                //一颗完整的星星
                fullRect.set(left, top, left + itemSize[0], top + itemSize[1]);
                emptyRect.setEmpty();

                drawStar(canvas, left, top);
            } else if (i < progress && i + 1 > progress) {
                // The decimal part sets how much width the full image covers, e.g. 0.5 of a 40px
                // star gives 20px full and the other 20px empty.
                float fraction = progress - (int) progress;//半颗星
                fullRect.set(left, top, left + fraction * itemSize[0], top + itemSize[1]);
                emptyRect.set(left + fraction * itemSize[0], top, left + itemSize[0], top + itemSize[1]);

                drawStar(canvas, left, top);
            } else {
                emptyRect.set(left, top, left + itemSize[0], top + itemSize[1]);
                fullRect.setEmpty();

                drawStar(canvas, left, top);
            }
        }
    }

    /**
     * Draw star.
     *
     * @param canvas the canvas
     * @param left   the left
     * @param top    the top
     */
    private void drawStar(Canvas canvas, float left, float top) {
        //先处理选中的矩形
        fullMatrix.setScale(1f * itemSize[0] / (float) fullDrawable.getIntrinsicWidth(),
                1f * itemSize[1] / (float) fullDrawable.getIntrinsicHeight());
        // Scaling maps the drawable's intrinsic size onto itemSize and the translation moves the
        // image origin to this star, so the shader lines up with the slot; the rect then picks
        // which part shows, and an empty rect draws nothing.
        fullMatrix.postTranslate(left, top);
        fullShader.setLocalMatrix(fullMatrix);
        fullPaint.setShader(fullShader);
        canvas.drawRect(fullRect, fullPaint);
        //再处理未选中的矩形
        emptyMatrix.setScale(1f * itemSize[0] / (float) emptyDrawable.getIntrinsicWidth(),
                1f * itemSize[1] / (float) emptyDrawable.getIntrinsicHeight());
        emptyMatrix.postTranslate(left, top);
        emptyShader.setLocalMatrix(emptyMatrix);
        emptyPaint.setShader(emptyShader);
        canvas.drawRect(emptyRect, emptyPaint);
    }

    /**
     * Inits the drawables.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    private void initDrawables(Context context, AttributeSet attrs) {

        // Attributes are read by index into the FlexibleRatingBar styleable; a missing number
        // keeps the field default above, and a missing drawable stays null.
        TypedArray array = context.obtainStyledAttributes(attrs,
                R.styleable.FlexibleRatingBar);
        if (array != null) {
            stepCount = array.getInt(4, stepCount);
            readOnly = array.getBoolean(3, readOnly);
            stepSize = array.getFloat(6, stepSize);
            fullDrawable = array.getDrawable(5);
            emptyDrawable = array.getDrawable(7);
            itemSize[0] = array.getDimensionPixelSize(2, itemSize[0]);
            itemSize[1] = array.getDimensionPixelSize(1, itemSize[1]);
            itemSpacing = array.getDimensionPixelSize(0, itemSpacing);
            array.recycle();
        }
        // Without both drawables no paints, shaders, matrices, rects or stepPositions are made;
        // onDraw checks hasDrawables and onTouchEvent checks stepPositions, so neither uses them.
        if (!hasDrawables()) {
            return;
        }

        //计算出矩阵和矩形
        fullPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fullPaint.setColor(Color.BLACK);
        // Each drawable is rendered once at its intrinsic size into an ARGB_4444 bitmap backing a
        // repeating shader that drawStar rescales per star.
        Bitmap fullBitmap = Bitmap.createBitmap(fullDrawable.getIntrinsicWidth(), fullDrawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_4444);
        fullDrawable.setBounds(0, 0, fullBitmap.getWidth(), fullBitmap.getHeight());
        Canvas fullCanvas = new Canvas(fullBitmap);
        fullDrawable.draw(fullCanvas);
        fullShader = new BitmapShader(fullBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

        emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        emptyPaint.setColor(Color.BLACK);
        Bitmap emptyBitmap = Bitmap.createBitmap(emptyDrawable.getIntrinsicWidth(), emptyDrawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_4444);
        emptyDrawable.setBounds(0, 0, emptyBitmap.getWidth(), emptyBitmap.getHeight());
        Canvas emptyCanvas = new Canvas(emptyBitmap);
        emptyDrawable.draw(emptyCanvas);
        emptyShader = new BitmapShader(emptyBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

        fullMatrix = new Matrix();
        emptyMatrix = new Matrix();

        fullRect = new RectF();
        emptyRect = new RectF();

        // One boundary per step plus the zero start, e.g. stepCount 5 with stepSize 0.5 gives
        // ceil(11) = 11 entries.
        stepPositions = new float[(int) Math.ceil(stepCount / stepSize + 1)];

        for (int i = 0; i < stepPositions.length; i++) {
            // Uses the padding at construction time; with paddingLeft 0, itemSize 40 and spacing
            // 8, stepLeft 2 gives 80 + 1*8 = 88 (end of star 1) and stepLeft 1.5 gives 60 + 8 = 68
            // (its middle).
            float stepLeft = Math.min(stepCount, i * stepSize);
            stepPositions[i] = getPaddingLeft() + stepLeft * itemSize[0]
                    + Math.max(0, (int) Math.ceil(stepLeft - 1)) * itemSpacing;
        }
    }

    /**
     * Gets the progress.<br/><br/>
     *
     * @return 获取当前选择条目
     */
    public float getProgress() {
        clampProgress();
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!hasDrawables()) {
            return;
        }
        clampProgress();
        drawStars(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);

        // AT_MOST sizes to the stars, e.g. no padding, five 40px stars and 8px spacing give 5*48 -
        // 8 = 232 wide and 40 high; EXACTLY and UNSPECIFIED fall back to getDefaultSize.
        int width = widthSpecMode == MeasureSpec.AT_MOST ?
                getPaddingLeft() + (itemSize[0] + itemSpacing) * stepCount - itemSpacing + getPaddingRight() :
                getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = heightSpecMode == MeasureSpec.AT_MOST ?
                getPaddingTop() + itemSize[1] + getPaddingBottom() :
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);

        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (readOnly) {
            return super.onTouchEvent(event);
        }
        // Keeps the parent from intercepting later events so a drag stays with the bar; this runs
        // on every event while editable.
        getParent().requestDisallowInterceptTouchEvent(true);
        switch (event.getAction()) {
            // Down leaves the rating alone; progress changes only on ACTION_MOVE, so a tap without
            // movement keeps the old value.
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                float x = event.getX();
                if (stepPositions == null) {
                    break;
                }
                if (x <= stepPositions[0]) {
                    setProgress(0);
                    break;
                }
                // 找到x所在的步，超出最后一步时取最大值
                int i = 0;
                // Finds i with stepPositions[i] < x <= stepPositions[i+1]; with boundaries 0, 40,
                // 80 and stepSize 1, x = 50 gives i = 1 and rating 2, and past the last boundary
                // the min below caps the rating at stepCount.
                while (i < stepPositions.length - 1
                        && !(stepPositions[i] < x && stepPositions[i + 1] >= x)) {
                    i++;
                }
                setProgress(Math.min(stepCount, (i + 1) * stepSize));
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Release and cancel both report the clamped rating, even when it did not change.
                if (ratingChangeListener != null) {
                    ratingChangeListener.onRatingChanged(getProgress());
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Sets the on rating change listener.
     *
     * @param ratingChangeListener the new on rating change listener
     */
    public void setOnRatingChangeListener(OnRatingChangeListener ratingChangeListener) {
        this.ratingChangeListener = ratingChangeListener;
    }

    /**
     * Sets the progress.<br/><br/>
     *
     * @param progress the new progress
     */
    public void setProgress(float progress) {
        // Stored as given and not reported to the listener; the value is clamped only when drawn
        // or read through getProgress.
        this.progress = progress;
        invalidate();
    }
}
