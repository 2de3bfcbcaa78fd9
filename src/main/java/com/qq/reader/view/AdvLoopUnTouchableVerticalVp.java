/*
 * Looping vertical ad pager that refuses touch input: onTouchEvent returns false, so the pager
 * never consumes a gesture itself and events it gets go back to its parent.
 */
package com.qq.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.tencent.util.WeakReferenceHandler;

public class AdvLoopUnTouchableVerticalVp extends AdvLoopVerticalViewPager {

    private WeakReferenceHandler handler = new WeakReferenceHandler(this);

    public AdvLoopUnTouchableVerticalVp(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initView(context);
    }

    public AdvLoopUnTouchableVerticalVp(Context context) {
        super(context);
        initView(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        return false;
    }
}
