/*
 * Left-aligned card title: it behaves exactly like CardTitle and only supplies its own left-title
 * layout through getLayoutId.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.content.Context;
import android.util.AttributeSet;

import com.xx.reader.R;

public class CardLeftTitle extends CardTitle{

    public CardLeftTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.localstore_card_cardtitle_left;
    }
}
