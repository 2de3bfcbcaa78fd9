/*
 * A single book item whose type tag is shown.
 */
package com.qq.reader.module.bookstore.qnative.card.bookview;

import android.content.Context;
import android.util.AttributeSet;

import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.view.RoundTagView;
import com.xx.reader.R;

public class SingleAudioBookItemView extends SingleBookItemView{
    /**
     * Despite its name, this override makes the cached type_tag_tv view visible. Any call to
     * hideTypeTag on this view therefore shows the tag.
     */
    @Override
    protected void hideTypeTag() {
        RoundTagView typeTagView = ViewHolder.findCachedView(this, R.id.type_tag_tv);
        typeTagView.setVisibility(VISIBLE);
    }

    public SingleAudioBookItemView(Context context) {
        super(context);
    }

    public SingleAudioBookItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SingleAudioBookItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
