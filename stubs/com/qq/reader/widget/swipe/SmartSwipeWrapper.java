/*
 * Stands for the SmartSwipe library's wrapper view (the library's copy under this package is not in the tree, and no
 * registry serves it): a plain frame around its content; it handles no swipe.
 */
package com.qq.reader.widget.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SmartSwipeWrapper extends FrameLayout {
    public SmartSwipeWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
