/*
 * Keeps one ellipsizing TextView from pushing its siblings out of a fixed-width horizontal row.
 * The children are pre-measured at natural width, and if they overflow, that TextView's max width
 * is cut by the overflow before LinearLayout measures.
 */
package com.qq.reader.module.bookshelf.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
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
        int unConstraintingChildWidth = 0;
        boolean shouldMeasure = false;

        TextView ellipsizeTextView = null;

        // Only a horizontal row with an exact width is constrained; otherwise LinearLayout
        // measures unchanged.
        if (getOrientation() == LinearLayout.HORIZONTAL
                && MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {

            int count = getChildCount();
            // 一旦确定无需约束即停止遍历
            for (int i = 0; i < count && !shouldMeasure; i++) {
                View chile = getChildAt(i);
                if (chile == null || chile.getVisibility() == View.GONE) {
                    continue;
                }
                if (chile instanceof TextView && ((TextView) chile).getEllipsize() != null) {
                    if (ellipsizeTextView == null) {
                        ellipsizeTextView = (TextView) chile;
                        // Clearing the cap from the last pass lets the text measure at its natural
                        // width, so the overflow is computed from its full length.
                        ellipsizeTextView.setMaxWidth(Integer.MAX_VALUE);
                    } else {
                        // When shouldMeasure is true the cap is skipped: a second ellipsizing text
                        // or any weighted child stops the loop and leaves widths to LinearLayout.
                        shouldMeasure = true;
                    }
                }
                LinearLayout.LayoutParams layoutParams = (LayoutParams) chile.getLayoutParams();
                shouldMeasure |= (layoutParams.weight > 0);
                measureChildWithMargins(chile, widthMeasureSpec, 0, heightMeasureSpec, 0);
                unConstraintingChildWidth += chile.getMeasuredWidth()
                        + layoutParams.leftMargin
                        + layoutParams.rightMargin;
            }

            // No ellipsizing text, or a zero total width, also skips the cap.
            shouldMeasure = shouldMeasure || ellipsizeTextView == null || unConstraintingChildWidth == 0;
            int widthExact = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
            if (!shouldMeasure && unConstraintingChildWidth > widthExact) {
                // The text shrinks by exactly the overflow. With 300 px available and children of
                // 250 plus 90 (text, then icon with margins), the overflow is 40 and the text is
                // capped at 210, never below 0.
                int ellipsizeTextViewTargetWidth = ellipsizeTextView.getMeasuredWidth()
                        - (unConstraintingChildWidth - widthExact);
                ellipsizeTextView.setMaxWidth(ellipsizeTextViewTargetWidth >= 0 ? ellipsizeTextViewTargetWidth : 0);
            }
        }


        // The real measure then runs with the new max width applied.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
