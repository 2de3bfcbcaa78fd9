/*
 * Uses the tagged book row unchanged except for its padding, which this class sets through the
 * applyItemPadding hook the parent constructor calls.
 */
package com.qq.reader.module.bookstore.qnative.card.bookview;

import android.content.Context;
import android.util.AttributeSet;

import com.ixlefen.baseutil.YWCommonUtil;

public class SingleBookItemWithTagView extends SingleBookItemWithTagDefaultView {

    public SingleBookItemWithTagView(Context context) {
        this(context, null, 0);
    }

    public SingleBookItemWithTagView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SingleBookItemWithTagView(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Called from the parent constructor; it sets 8dp top and bottom and 12dp right padding and
     * reads no fields of this class.
     */
    @Override
    protected void applyItemPadding() {
        // 设置上下padding 8，右padding 12
        setPadding(0, YWCommonUtil.dpToPx(8.0F), YWCommonUtil.dpToPx(12.0F),
                YWCommonUtil.dpToPx(8.0F));
    }
}
