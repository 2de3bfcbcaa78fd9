package com.qq.reader.view;

import android.content.Context;
import android.util.AttributeSet;

import com.xx.reader.search.weight.XXSearchFlowLayout;

/**
 * The flow layout the book square's tag, honour and picture rows use: children left to right,
 * wrapping to a new line (the search page's flow layout does the placing).
 */
public class FlowLayout extends XXSearchFlowLayout {

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
