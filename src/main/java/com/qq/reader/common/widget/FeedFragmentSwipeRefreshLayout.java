/*
 * Keeps the child placed right after the refresh target pinned as a title bar at the top padding
 * edge. After the parent measures and lays out, the title child is looked up once and cached with
 * its declared layout height. It is then re-measured to the inner width and height and laid out at
 * that cached height across the inner width.
 */
package com.qq.reader.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * FeedFragment下拉刷新布局，目标子View之后的子View作为标题布局，固定布局在顶部
 */

public class FeedFragmentSwipeRefreshLayout extends SwipeRefreshLayout {

    private View commonTitleLayout;
    private int commonTitleHeight;

    public FeedFragmentSwipeRefreshLayout(Context context) {
        super(context);
    }

    public FeedFragmentSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns null while target is unset or no child follows it; once found, the view and its
     * layoutParams height are cached and not re-read afterwards.
     */
    private View getCommonTitleLayout() {
        if(commonTitleLayout == null) {
            if(target == null) {
                return null;
            }
            int index = indexOfChild(target) + 1;
            if(getChildCount() <= index) {
                return null;
            }

            commonTitleLayout = getChildAt(index);
            commonTitleHeight = commonTitleLayout.getLayoutParams().height;
        }
        return commonTitleLayout;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if(getCommonTitleLayout() != null) {
            left = getPaddingLeft();
            top = getPaddingTop();
            right = left + getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
            // Worked example: with paddingTop 10, paddingBottom 0 and a height of 100, the title
            // spans 10..110, which is 100px tall.
            bottom = top + commonTitleHeight;
            getCommonTitleLayout().layout(left, top, right, bottom);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Runs after super.onMeasure so the title's exact measurement overrides what the parent
        // gave it; the height spec is the full inner height, e.g. 800 measured with 10 top padding
        // gives 790.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if(getCommonTitleLayout() != null) {
            int size = MeasureSpec.makeMeasureSpec(
                    getMeasuredWidth() - getPaddingLeft() - getPaddingRight(),
                    MeasureSpec.EXACTLY
            );
            int height = MeasureSpec.makeMeasureSpec(
                    getMeasuredHeight() - getPaddingTop() - getPaddingBottom(),
                    MeasureSpec.EXACTLY
            );
            measureChild(getCommonTitleLayout(), size, height);
        }
    }
}
