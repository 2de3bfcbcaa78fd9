/*
 * Caps the height of the list at maxHeight, which defaults to 235dp, by replacing the parent's
 * height spec in onMeasure. AT_MOST lets a short list measure smaller than the cap. forceMaxHeight
 * switches to EXACTLY, so the list always takes the full capped height.
 */
package com.qq.reader.module.bookstore.charge.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.qq.reader.statistics.hook.view.HookRecyclerView;
import com.ixlefen.baseutil.YWCommonUtil;

public class MaxHeightRecyclerView extends HookRecyclerView {

    private int maxHeight = YWCommonUtil.dpToPx(235.0F);

    private boolean forceMaxHeight = false;

    public MaxHeightRecyclerView(Context context) {
        super(context);
    }

    public MaxHeightRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MaxHeightRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // A maxHeight of zero or below disables the cap and passes the parent's spec through.
        // Neither setter requests a layout, so changes apply on the next measure pass.
        if (maxHeight > 0) {
            if (forceMaxHeight) {
                heightSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY);
            } else {
                heightSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
            }
        }

        super.onMeasure(widthSpec, heightSpec);
    }

    public void setForceMaxHeight(boolean force) {
        forceMaxHeight = force;
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }
}
