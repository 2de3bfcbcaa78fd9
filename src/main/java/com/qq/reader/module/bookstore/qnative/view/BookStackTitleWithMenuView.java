/*
 * Adds a boolean selection flag to a pager title view; the flag starts false and is only stored
 * and read through its own setter and getter.
 */
package com.qq.reader.module.bookstore.qnative.view;

import android.content.Context;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView;

public class BookStackTitleWithMenuView extends CommonPagerTitleView {

    private boolean selected;

    public BookStackTitleWithMenuView(Context context) {
        super(context);
    }

    public boolean isSelectedStatus() {
        return selected;
    }

    public void setSelectedStatus(boolean selected) {
        this.selected = selected;
    }
}
