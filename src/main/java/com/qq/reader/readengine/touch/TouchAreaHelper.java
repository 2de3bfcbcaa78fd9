package com.qq.reader.readengine.touch;

import android.view.View;

import com.qq.reader.readengine.event.PageAreaHelper;

/**
 * The zone of a touch on the page (the page's tap zones): 0 next page, 1 previous page, 2 menu.
 */
public final class TouchAreaHelper {

    private TouchAreaHelper() {
    }

    public static int getTouchArea(View view, float x, float y) {
        return PageAreaHelper.getArea(view, x, y);
    }
}
