package com.qq.reader.module.bookstore.qnative.view;

import android.content.Context;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView;

/**
 * A tab title of the book stack's and rank pages' indicators: the delegate gives it its content
 * view and restyles the title on select and deselect.
 */
public class BookStackPagerTitleView extends CommonPagerTitleView {

    public BookStackPagerTitleView(Context context) {
        super(context);
    }
}
