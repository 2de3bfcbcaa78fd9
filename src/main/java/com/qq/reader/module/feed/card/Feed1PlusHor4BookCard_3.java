/*
 * Variant of the 1+4 card that uses the TodayMustSingleBookItemView in single_book_content as its
 * top book and hides layout_top_single_book, the reverse of the base card's choice.
 */
package com.qq.reader.module.feed.card;

import android.view.View;

import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.bookview.SingleBookItemView;
import com.qq.reader.module.bookstore.qnative.card.bookview.TodayMustSingleBookItemView;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.xx.reader.R;

public class Feed1PlusHor4BookCard_3 extends Feed1PlusHor4BookCard {
    public Feed1PlusHor4BookCard_3(NativeBasePage bindPage, int index, int subIndex) {
        super(bindPage, index, subIndex);
    }

    @Override
    protected SingleBookItemView getTopSingleBookView() {

        // The layout's single_book_content must be this type for the cast to succeed; it is
        // returned as a SingleBookItemView so the base binding code works unchanged.
        TodayMustSingleBookItemView todayMustSingleBookItemView = (TodayMustSingleBookItemView) ViewHolder.findCachedView(getCardRootView(), R.id.single_book_content);
        View noUsed = ViewHolder.findCachedView(getCardRootView(), R.id.layout_top_single_book);
        noUsed.setVisibility(View.GONE);
        return todayMustSingleBookItemView;
    }
}
