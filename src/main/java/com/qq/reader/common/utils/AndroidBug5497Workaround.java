package com.qq.reader.common.utils;

import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.reader.common.config.CommonConstant;

/**
 * 原理是根据软键盘弹起前后的可视内容高度决定contentView的高度
 *
 */
public class AndroidBug5497Workaround {

    private View contentView;
    private int lastVisibleHeight;
    private FrameLayout.LayoutParams contentLayoutParams;

    /**
     * Adds the status bar height so the result can be compared with the root view's full height.
     */
    private int computeVisibleHeight() {
        Rect rect = new Rect();
        // get the user-visible display area
        contentView.getWindowVisibleDisplayFrame(rect);
        // get the visible height and return
        return rect.bottom - rect.top + CommonConstant.statusBarHeight;
    }

    /**
     * Static, so it is shared by all instances. It is subtracted only when the visible height
     * differs from the root height.
     */
    private static int windowOffset = 0; // 屏幕和窗口的差值的表达

    /**
     * Judgment logical contentView height is how much if the height of the keyboard is greater than a fourth of the height
     * then considers the keyboard to pop up
     * 判断逻辑 contentView高度为多少，如果软键盘的高度大于自身高度的1/4就认为键盘弹起
     */
    final void adjustContentHeight() {
        int currentVisibleHeight = computeVisibleHeight();
        // Acts only on a change. requestLayout triggers another global layout pass, and this check
        // stops it from repeating.
        if (currentVisibleHeight != lastVisibleHeight) {
            int fullVisibleHeight;
            if (currentVisibleHeight != (fullVisibleHeight = contentView.getRootView().getHeight())) {
                fullVisibleHeight = contentView.getRootView().getHeight() - windowOffset;
            }
            int keyboardHeight = fullVisibleHeight - currentVisibleHeight;
            // Example: root 2000, visible 1200, keyboard 800 > 500, so height 1200. With visible
            // 1800, keyboard 200 ≤ 500, so the full height is kept.
            if (keyboardHeight > (fullVisibleHeight / 4)) {
                contentLayoutParams.height = fullVisibleHeight - keyboardHeight;
            } else {
                contentLayoutParams.height = fullVisibleHeight;
            }
            contentView.requestLayout();
            // Recorded so the next pass at the same height does nothing.
            lastVisibleHeight = currentVisibleHeight;
        }
    }
}
