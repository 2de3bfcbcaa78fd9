/*
 * Lays out child views left to right and wraps to a new row when the next child would cross the
 * right padding, with fixed horizontal and vertical gaps. onMeasure measures every child and adds
 * up the row heights to get the view's height; onLayout repeats the same wrapping walk to place
 * children, skipping GONE ones. When needLimit is true and limitLines is non-zero, both passes
 * stop at the first child that would open a row past the limit, and later children get no
 * position. After layout, status reports whether rows wrapped or were cut under a limit.
 */
package com.xx.reader.search.weight;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.qq.reader.statistics.hook.view.HookViewGroup;
import com.xx.reader.R;

public class XXSearchFlowLayout extends HookViewGroup {
    /**
     * A value of 0 means no line limit; any other value caps the number of rows.
     */
    protected int limitLines = 0;
    // 是否需要限制行数
    private boolean needLimit = true;
    // 水平和垂直间距
    private int horizontalSpacing, verticalSpacing;
    /**
     * Written only by onLayout: 1 when limitLines is non-zero and a wrap or cut happened,
     * otherwise 0.
     */
    private int status = 0;

    public int getLimitLines() {
        return limitLines;
    }

    public int getStatus() {
        return status;
    }

    public XXSearchFlowLayout(Context context) {
        // This constructor reads no attributes, so both spacings and limitLines stay 0.
        super(context);
    }

    public XXSearchFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LimitFlowLayout);
        try {
            // 属性下标：0 水平间距，2 垂直间距，1 限制行数
            horizontalSpacing = a.getDimensionPixelSize(0, 5);
            verticalSpacing = a.getDimensionPixelSize(2, 5);
            // When an attribute is absent, each spacing defaults to 5px and there is no line
            // limit.
            limitLines = a.getInteger(1, 0);
        } finally {
            a.recycle();
        }
    }

    public XXSearchFlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LimitFlowLayout);
        try {
            horizontalSpacing = a.getDimensionPixelSize(0, 5);
            verticalSpacing = a.getDimensionPixelSize(2, 5);
            limitLines = a.getInteger(1, 0);
        } finally {
            a.recycle();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int parentLeft = getPaddingLeft();
        int ypos = getPaddingTop();
        int parentRight = getPaddingRight();

        int lines = 0;
        if (getChildCount() > 0) {
            lines = 1;// 默认有一行
        }

        int childCount = getChildCount();
        int xpos = parentLeft;
        int lineHeight = 0;
        boolean splite = false;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            // 获得child的高、宽
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // 取得行中高度的最高值
            lineHeight = Math.max(childHeight, lineHeight);

            // Example: width 300, no padding, spacing 5, children 100 wide and 40 tall, limitLines
            // 2. Children 0 and 1 sit at x 0 and 105. Child 2 would end at 310, so it wraps to y
            // 45, with child 3 placed beside it. Child 4 meets the limit and is not placed, so
            // status becomes 1.
            if ((xpos + childWidth + parentRight) > width) {
                //如果到达最大行数 直接停止处理
                if (needLimit && limitLines != 0 && lines >= limitLines) {
                    splite = true;
                    break;
                }
                xpos = parentLeft;// 换行 回到最左边
                ypos += verticalSpacing + lineHeight; // 每一行最大高度相加（增加行数）
                lines++;// 行数增加
                // 换行后行高重置为当前控件的高度
                lineHeight = childHeight;
                splite = true;
            }

            child.layout(xpos, ypos, xpos + childWidth, ypos + childHeight);
            // 增加坐标
            xpos += childWidth + horizontalSpacing;
        }

        // splite is also set on a plain wrap, so with a limit set, status is 1 whenever more than
        // one row exists.
        if (limitLines != 0 && splite) {
            status = 1;
        } else {
            status = 0;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // In EXACTLY mode, width takes the spec size; with a desired size of 0, resolveSize
        // returns 0 in the other modes.
        int width = ViewGroup.resolveSize(0, widthMeasureSpec);
        int parentLeft = getPaddingLeft();
        int parentTop = getPaddingTop();
        int parentRight = getPaddingRight();
        int parentBottom = getPaddingBottom();

        int childCount = getChildCount();

        int xpos = parentLeft;
        int ypos = parentTop;
        int tempHeight = 0;
        int lines = 0;

        // Unlike onLayout, this loop measures GONE children too and counts them in the rows.
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            int childWidthMeasure = ViewGroup.getChildMeasureSpec(widthMeasureSpec,//父容器的MeasureSpec
                    parentLeft + parentRight, // 父容器中已经占用的宽度
                    lp.width);//子控件的Layout
            int childHeightMeasure = ViewGroup.getChildMeasureSpec(heightMeasureSpec,//父容器的MeasureSpec
                    parentTop + parentBottom, //父容器中已经占用的高度
                    lp.height);

            // 测试控件的尺寸
            child.measure(childWidthMeasure, childHeightMeasure);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            tempHeight = Math.max(childHeight, tempHeight);

            // 如果当文本的长度超过了 限定的最大长度，那么会换行
            if (xpos + childWidth + parentRight > width) {

                // 中断布局的情况
                if (needLimit && limitLines != 0 && lines >= limitLines) {
                    // Breaking here leaves the cut child and every child after it out of the
                    // height.
                    break;
                }

                // The wrapping child starts the new row, so xpos moves past it at once.
                xpos = parentLeft + childWidth + horizontalSpacing;
                ypos = ypos + verticalSpacing + tempHeight;
                // 增加行数
                lines++;
                // 新目标高度
                tempHeight = childHeight;
            } else {
                // 增加坐标
                xpos += childWidth + horizontalSpacing;
                if (lines == 0) {
                    lines++;// 行数增加
                }
            }
        }
        //计算出所有的childView的宽和高
        int specHeight = ViewGroup.resolveSize(ypos + tempHeight + parentBottom, heightMeasureSpec);
        setMeasuredDimension(width, specHeight);
    }

    /**
     * The spacing and needLimit setters don't request layout, so their values take effect on the
     * next measure and layout pass.
     */
    public void setHorizontalSpacing(int horizontalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
    }

    public void setLimitLines(int limitLines) {
        this.limitLines = limitLines;
        // A new limit can change the height and the row count, so a fresh measure and layout is
        // requested.
        requestLayout();
    }

    public void setNeedLimit(boolean needLimit) {
        this.needLimit = needLimit;
    }

    public void setVerticalSpacing(int verticalSpacing) {
        this.verticalSpacing = verticalSpacing;
    }
}
