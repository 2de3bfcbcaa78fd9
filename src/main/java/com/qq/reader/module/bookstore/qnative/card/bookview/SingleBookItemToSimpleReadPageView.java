/*
 * A read-book card whose read button is hidden instead of being wired to open the book. Binding,
 * tags and bottom components come from the base class.
 */
package com.qq.reader.module.bookstore.qnative.card.bookview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.qq.reader.common.utils.ViewHolder;
import com.xx.reader.R;

public class SingleBookItemToSimpleReadPageView extends SingleBookItemToReadView {

    public SingleBookItemToSimpleReadPageView(Context context) {
        super(context);
    }

    public SingleBookItemToSimpleReadPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SingleBookItemToSimpleReadPageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void bindReadClick() {
        if (clickDisabled) {
            return;
        }
        TextView tv = ViewHolder.findCachedView(this, R.id.concept_bottom_read_tv);
        tv.setVisibility(GONE);
    }
}
