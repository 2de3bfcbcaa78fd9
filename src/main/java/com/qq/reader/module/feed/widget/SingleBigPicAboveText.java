package com.qq.reader.module.feed.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The big picture with its text laid over it (qr_card_layout_2_bigpic_special), bound like
 * SingleTextAboveBigPicView.
 */
public class SingleBigPicAboveText extends SingleTextAboveBigPicView {

    public SingleBigPicAboveText(Context context) {
        super(context);
    }

    public SingleBigPicAboveText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SingleBigPicAboveText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
