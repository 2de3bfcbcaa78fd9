/*
 * Comic variant of the single-book item view that keeps the parent's constructors and behaviour,
 * except that when the parent asks for the type tag to be hidden, this override shows the tag with
 * a gray drawable instead.
 */
package com.qq.reader.module.bookstore.qnative.card.bookview;

import android.content.Context;
import android.util.AttributeSet;

import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.view.RoundTagView;
import com.xx.reader.R;

public class SingleComicBookItemView extends SingleBookItemView {
    public SingleComicBookItemView(Context context) {
        super(context);
    }

    public SingleComicBookItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SingleComicBookItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
        protected void hideTypeTag() {
        RoundTagView typeTagImg = ViewHolder.findCachedView(SingleComicBookItemView.this, R.id.type_tag_tv);
        typeTagImg.setImageResId(com.xx.pay.R.drawable.skin_gray0);
        typeTagImg.setVisibility(VISIBLE);
    }

}
