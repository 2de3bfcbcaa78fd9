package com.qq.reader.view;

import android.content.Context;
import android.util.AttributeSet;

import com.xx.reader.search.weight.XXSearchFlowLayout;

/**
 * The flow layout with a line limit (styleable LimitFlowLayout) under the name the layouts and
 * the tag rows use; the layout work is XXSearchFlowLayout's, which reads the same attributes.
 */
public class LimitFlowLayout extends XXSearchFlowLayout {

    public LimitFlowLayout(Context context) {
        super(context);
    }

    public LimitFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LimitFlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
