/*
 * Measures a RelativeLayout whose height is forced to its offered width times a ratio read from
 * XML, while the width spec passes through unchanged.
 */
package com.qq.reader.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.qq.reader.statistics.hook.view.HookRelativeLayout;
import com.xx.reader.R;

/**
 * 按照宽度及自定义比例算出高度的控件
 */
public class StaticWidthAutoHeightRelativeLayout extends HookRelativeLayout {

    private float widthRatio = 1.0f;

    public StaticWidthAutoHeightRelativeLayout(Context context) {
        super(context);
    }


    public StaticWidthAutoHeightRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The one-argument constructor skips this step, which leaves the ratio at 1.0 and gives a
        // square.
        readAttributes(context, attrs);
    }

    public StaticWidthAutoHeightRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.StaticWidthAutoHeightRelativeLayout);

        // Index 0 is the first attribute of the styleable; a missing attribute keeps the default
        // of 1.0.
        widthRatio = ta.getFloat(0, 1.0f);

        ta.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int originalWidth = MeasureSpec.getSize(widthMeasureSpec);
        // The size is taken whatever the width mode is. For example, width 301 and ratio 0.5 give
        // 150.5, which is truncated to an exact height of 150.
        int heightSpec = MeasureSpec.makeMeasureSpec((int) (originalWidth * widthRatio), MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightSpec); // 高度 = 宽度 * 比例
    }
}
