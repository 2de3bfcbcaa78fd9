/*
 * Horizontal linear layout that shrinks one ellipsizing TextView just enough for all children to
 * fit an exact width. It first measures every visible child at its natural size with the text
 * view's max width reset, then adds up widths and margins. If the sum exceeds the available width,
 * the overflow is taken off that text view's max width before the normal LinearLayout measure
 * runs.
 */
package com.xx.reader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.qq.reader.statistics.hook.view.HookLinearLayout;

public class QREllipsizeLayout extends HookLinearLayout {

    public QREllipsizeLayout(Context context) {
        super(context);
    }

    public QREllipsizeLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public QREllipsizeLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        boolean isAllHasWeight = false;

        // Only an exact width gives a fixed limit to compare against. Other orientations or modes
        // skip straight to the normal measure.
        if (getOrientation() == HORIZONTAL && MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
            int childCount = getChildCount();
            TextView ellipsisTextView = null;
            int width = 0;
            boolean r1 = false, r2 = false;
            // The loop ends at the first child with weight, or right after a second ellipsizing
            // TextView is measured.
            for (int i = 0 ; i < childCount && !r1 && !isAllHasWeight; i++) {
                View child = getChildAt(i);
                if (child == null || child.getVisibility() == GONE) {
                    continue;
                }

                if (child instanceof TextView) {
                    TextView tv = (TextView) child;
                    if (tv.getEllipsize() != null) {
                        if (ellipsisTextView == null) {
                            ellipsisTextView = tv;
                            // The old cap is cleared so this pass measures the text at its full
                            // natural width.
                            ellipsisTextView.setMaxWidth(Integer.MAX_VALUE);
                        } else {
                            // A second ellipsizing TextView makes the share ambiguous, so no cap
                            // is applied at all.
                            r1 = true;
                        }
                    }
                }

                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                r2 = lp.weight > 0;
                isAllHasWeight |= r2;
                measureChildWithMargins(child,
                        // The standard child's widthMeasureSpec.
                        widthMeasureSpec,
                        // Keep measured width.
                        0,
                        // The standard child's heightMeasureSpec.
                        heightMeasureSpec,
                        // Keep measured height.
                        0);
                width += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            }
            // Shrinking is skipped when any visible child has weight, when two ellipsizing views
            // were found, when none was found, or when the total is zero.
            isAllHasWeight |= r1 || ellipsisTextView == null || width == 0;

            int specWidth = MeasureSpec.getSize(widthMeasureSpec);
            if (!isAllHasWeight && width > specWidth) {
                width -= specWidth;//超出部分宽度
                // Example: with an exact width of 300, children totalling 360, and a text view
                // measured at 200, the overflow is 60 and the max width becomes 140. A negative
                // result is clamped to 0.
                width = ellipsisTextView.getMeasuredWidth() - width;
                ellipsisTextView.setMaxWidth(width >= 0 ? width : 0);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
