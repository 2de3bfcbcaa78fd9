/*
 * Wraps one cover-flow child so it can be shrunk and desaturated. Measuring runs updateChildSize,
 * which, when shrinking is on, derives a scale from offsetFraction and gapPx, stores it, and
 * measures the first child with AT_MOST limits of the scaled size. onMeasure then narrows the
 * wrapper's own width by the same scale, and onLayout centres the child horizontally at the top.
 * Saturation goes through a ColorMatrix filter on the paint handed to setLayerType. Each setter
 * does work only when its value actually changes.
 */
package com.qq.reader.view.scrollcover;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.qq.reader.statistics.hook.view.HookViewGroup;

class FancyCoverFlowItemWrapper extends HookViewGroup {
    /**
     * Pixels taken off the scaled height while shrinking; starts at 0.
     */
    private int gapPx;

    private int position;
    /**
     * Factor last computed by updateChildSize and read by onMeasure right after it.
     */
    private float scale;
    private float saturation;
    private float offsetFraction;
    private ColorMatrix colorMatrix;
    private Paint paint;

    /**
     * Also picks the layer type: software while shrinking, hardware otherwise.
     */
    private boolean shrinkEnabled = false;

    public FancyCoverFlowItemWrapper(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initState();
    }


    public FancyCoverFlowItemWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
        initState();
    }

    public FancyCoverFlowItemWrapper(Context context) {
        super(context);
        initState();
    }

    private void initState() {
        paint = new Paint();
        colorMatrix = new ColorMatrix();
        // The saturation field starts at 0, so passing 1 differs from it and the filter and layer
        // are really applied instead of returning early.
        setSaturation(1);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void updateChildSize() {
        View child = getChildAt(0);

        // With no child yet, nothing is measured and the stored scale keeps its previous value.
        if (child == null) {
            return;
        }

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        float scale = 1.0f;

        if (shrinkEnabled) {
            // Example: height 200, offsetFraction 0.25, gapPx 10 gives (150 - 10) / 200 = 0.7;
            // with both inputs at 0 the scale stays 1.
            scale = (height * (1 - offsetFraction) - gapPx) / height;
        }

        float scaledHeight = scale * height;
        float scaledWidth = scale * width;
        
        width = (int) scaledWidth;
        height = (int) scaledHeight;

        // Stored before the child is measured so onMeasure can size the wrapper with the same
        // factor.
        this.scale = scale;

        // AT_MOST lets the child be smaller than the scaled box but never larger.
        int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
        int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);

        child.measure(widthSpec, heightSpec);
    }

    public int getPosition() {
        return position;
    }

    void setPosition(int position) {
        this.position = position;
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The child is placed again only when the wrapper's bounds changed, and a child at index 0
        // is expected to exist.
        if (changed) {

            int width = getMeasuredWidth();
            int height = getMeasuredHeight();

            View child = getChildAt(0);

            int childW = child.getMeasuredWidth();
            int childH = child.getMeasuredHeight();

            // Example: wrapper 300 wide, child 200 wide gives offsetX 50 and a right edge at 250.
            int offsetX = (width - childW) / 2;
            int offsetY = 0;

            child.layout(offsetX, offsetY, width - offsetX, offsetY + childH);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure sets the measured size first, because updateChildSize reads it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        updateChildSize();

        if (shrinkEnabled) {
            // Example: width 300 and scale 0.7 give 210; the height is kept.
            int scaledWidth = (int) (scale * getMeasuredWidth());
            setMeasuredDimension(scaledWidth, getMeasuredHeight());
        }
    }

    void setShrinkEnabled(boolean shrinkEnabled) {
        if (shrinkEnabled != this.shrinkEnabled) {
            this.shrinkEnabled = shrinkEnabled;
            // Passing the paint keeps the saturation filter on the new layer.
            setLayerType(shrinkEnabled ? LAYER_TYPE_SOFTWARE : LAYER_TYPE_HARDWARE, paint);
            updateChildSize();
        }
    }

    void setGapPx(int gapPx) {
        if (gapPx != this.gapPx) {
            this.gapPx = gapPx;
            updateChildSize();
        }
    }

    public void setSaturation(float saturation) {
        if (saturation == this.saturation) {
            return;
        }

        this.saturation = saturation;
        colorMatrix.setSaturation(saturation);
        // A new filter object is built from the reused matrix each time the saturation changes.
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        // The filter takes effect only through a layer's paint, so a layer is set here too.
        setLayerType(shrinkEnabled ? LAYER_TYPE_SOFTWARE : LAYER_TYPE_HARDWARE, paint);
    }

    /** The adapter's extra padding around the item (FancyCoverFlowAdapter.getCoverFlowPadding). */
    void setCoverFlowPadding(int padding) {
        // The same padding is applied to all four sides.
        setPadding(padding, padding, padding, padding);
    }

    void setOffsetFraction(float offsetFraction) {
        if (offsetFraction == this.offsetFraction) {
            return;
        }

        // Any new value, compared exactly as a float, re-measures the child with a new shrink
        // factor.
        this.offsetFraction = offsetFraction;
        updateChildSize();
    }
}
