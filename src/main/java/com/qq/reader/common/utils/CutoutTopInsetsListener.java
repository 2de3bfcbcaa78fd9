/*
 * Reads the root window's display cutout once and stores its safe inset in the cutout fields that
 * WindowModeUtils shares. It then detaches itself and lets the target view apply the insets in the
 * default way.
 */
package com.qq.reader.common.utils;

import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

class CutoutTopInsetsListener implements View.OnApplyWindowInsetsListener {

    View targetView;
    @Override
    public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
        if(targetView.getRootWindowInsets() == null){
            return null;
        }
        DisplayCutout displayCutout = targetView.getRootWindowInsets().getDisplayCutout();
        if( displayCutout != null){
            // Both fields get the larger of the top and left safe insets, so a cutout on the left
            // in landscape still counts; e.g. top 0 and left 80 give 80.
            WindowModeUtils.cutoutTop = Math.max(displayCutout.getSafeInsetTop(),displayCutout.getSafeInsetLeft());
            WindowModeUtils.cutoutSide  = WindowModeUtils.cutoutTop;
        }
        // Removing the listener makes it one-shot, so later inset dispatches skip the cutout read.
        targetView.setOnApplyWindowInsetsListener(null);
        return targetView.onApplyWindowInsets(insets);
    }
}
