package com.qq.reader.module.bookstore.secondpage.card;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.xx.reader.R;

/**
 * Activity card of a second page (type 14): the title row, then each activity of the list as one
 * image; a click opens its qurl.
 */
public class ActiveMultiCard extends ADvBaseCard {

    public ActiveMultiCard(NativeBasePage bindPage, String cardId) {
        super(bindPage, cardId);
    }

    @Override
    public void attachView() {
        bindTitleInfo();
        bindMoreAction();
        super.attachView();
    }

    @Override
    protected View createItemView(ViewGroup container) {
        return LayoutInflater.from(container.getContext()).inflate(R.layout.store_second_adv_img_item, container, false);
    }

    @Override
    protected int getTitleViewId() {
        return R.id.card_title;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.store_second_active_multi_card;
    }
}
