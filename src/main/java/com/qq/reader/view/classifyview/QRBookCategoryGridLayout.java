/*
 * Lays out children in a grid of equal cells, with rows, columns and spacing read from XML
 * attributes and falling back to the shared static defaults. When neither measure mode is AT_MOST,
 * onMeasure sizes every child exactly to one cell, and onLayout places child i at column i %
 * columns and row i / columns. The two ChangeInfo helpers compute the first and second cell
 * rectangles from the current size, so they give real values only after layout.
 */
package com.qq.reader.view.classifyview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.qq.reader.statistics.hook.view.HookViewGroup;
import com.qq.reader.view.classifyview.simple.ChangeInfo;
import com.xx.reader.R;

public class QRBookCategoryGridLayout extends HookViewGroup {
    /**
     * These are public and mutable. The category layout uses these, not an instance's rows and
     * columns, to decide how many cells to fill.
     */
    public static int defaultRows = 2;
    public static int defaultColumns = 2;

    private int rows;
    private int columns;
    private int spacing;

    public QRBookCategoryGridLayout(Context context) {
        this(context, null);
    }

    public QRBookCategoryGridLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QRBookCategoryGridLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.QRBookCategoryGridLayout, defStyleAttr, 0);
        rows = a.getInt(2, defaultRows);
        columns = a.getInt(0, defaultColumns);
        spacing = a.getDimensionPixelSize(1, 0);
        a.recycle();
    }

    ChangeInfo getChangeInfo() {
        ChangeInfo changeInfo = new ChangeInfo();
        changeInfo.left = getPaddingLeft();
        changeInfo.top = getPaddingTop();
        // Cell size is the inner size minus the gaps between cells, shared equally and rounded
        // down. For example, width 300, padding 10 on each side, spacing 8 and 2 columns give (300
        // - 20 - 8) / 2 = 136.
        changeInfo.width = (getWidth() - getPaddingLeft() - getPaddingRight() - spacing * (columns - 1)) / columns;
        changeInfo.height = (getHeight() - getPaddingTop() - getPaddingBottom() - spacing * (rows - 1)) / rows;
        return changeInfo;
    }

    ChangeInfo getSecondItemChangeInfo() {
        ChangeInfo changeInfo = new ChangeInfo();
        changeInfo.width = (getWidth() - getPaddingLeft() - getPaddingRight() - spacing * (columns - 1)) / columns;
        changeInfo.height = (getHeight() - getPaddingTop() - getPaddingBottom() - spacing * (rows - 1)) / rows;
        // Column 1 of row 0 starts one cell width plus one gap past the left padding, e.g. 10 +
        // 136 + 8 = 154.
        changeInfo.left = (int) (getPaddingLeft() + changeInfo.width + spacing);
        changeInfo.top = getPaddingTop();
        return changeInfo;

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; ++i) {
            View view = getChildAt(i);
            // Uses each child's own measured size, so placement matches the cells only after
            // onMeasure took the exact branch. Children past rows * columns continue into further
            // rows.
            int left = getPaddingLeft() + (i % columns) * (view.getMeasuredWidth() + spacing);
            int top = getPaddingTop() + (i / columns) * (view.getMeasuredHeight() + spacing);
            view.layout(left, top, left + view.getMeasuredWidth(), top + view.getMeasuredHeight());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // Cells are derived only from a definite size. With an AT_MOST dimension, measuring is
        // left to the superclass, and children are not sized to cells here.
        if (widthMode != MeasureSpec.AT_MOST && heightMode != MeasureSpec.AT_MOST) {
            int itemWidth = (widthSize - getPaddingLeft() - getPaddingRight() - spacing * (columns - 1)) / columns;
            int itemHeight = (heightSize - getPaddingTop() - getPaddingBottom() - spacing * (rows - 1)) / rows;
            int childCount = getChildCount();
            for (int i = 0; i < childCount; ++i) {
                View child = getChildAt(i);
                child.measure(MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
            }
            setMeasuredDimension(widthSize, heightSize);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
