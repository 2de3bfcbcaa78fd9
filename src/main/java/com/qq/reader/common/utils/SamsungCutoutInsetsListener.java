/*
 * Reads the display cutout through the Samsung wrapper classes around the given insets. It saves
 * the safe top inset and the right edge of the first cutout rectangle into WindowModeUtils' shared
 * fields. It then detaches itself and returns the target view's own inset result. If anything in
 * between throws, the trace is printed and the insets passed in are returned unchanged.
 */
package com.qq.reader.common.utils;

import android.graphics.Rect;
import android.view.View;
import android.view.WindowInsets;

import com.qq.reader.common.utils.bezelless.samsung.DisplayCutoutWrapper;
import com.qq.reader.common.utils.bezelless.samsung.WindowInsetsWrapper;

class SamsungCutoutInsetsListener implements View.OnApplyWindowInsetsListener {

    View targetView;

    @Override
    public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {

        if (insets == null) {
            return null;
        }
        try {
            WindowInsetsWrapper insetsWrapper = new WindowInsetsWrapper(insets);
            DisplayCutoutWrapper cutout = insetsWrapper.getDisplayCutout();
            if (cutout != null) {
                WindowModeUtils.cutoutTop = cutout.getSafeInsetTop();
                if (cutout.getBoundingRects() != null && cutout.getBoundingRects().size() >= 1) {
                    // 取第一个刘海区域的右边界
                    Rect rect = (Rect) cutout.getBoundingRects().get(0);
                    if (rect != null) {
                        // The right edge is in pixels; e.g. a notch spanning 400 to 680 gives a
                        // side value of 680.
                        WindowModeUtils.cutoutSide = rect.right;
                    }
                }
            }
            targetView.setOnApplyWindowInsetsListener(null);
            insets = targetView.onApplyWindowInsets(insets);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return insets;
    }
}
