/*
 * Forwards each global layout pass to AndroidBug5497Workaround.adjustContentHeight; workaround
 * must be set before the listener is registered.
 */
package com.qq.reader.common.utils;

import android.view.ViewTreeObserver;

class ContentHeightLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    AndroidBug5497Workaround workaround;

    @Override
    public void onGlobalLayout() {
        workaround.adjustContentHeight();
    }
}
