/*
 * Left-aligned card title for the user center page: it keeps all of CardTitle's behaviour and only
 * returns its own page-specific layout from getLayoutId.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.content.Context;
import android.util.AttributeSet;

import com.xx.reader.R;

public class CardLeftTitleInUserCenterPage extends CardTitle {

    public CardLeftTitleInUserCenterPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.localstore_card_cardtitle_left_user_center;
    }
}
