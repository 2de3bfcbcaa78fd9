package com.qq.reader.module.bookstore.secondpage.card;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.xx.reader.R;

/**
 * Text ad card of a second page (type 4): each ad of the list as one line of text.
 */
public class ADvTextCard extends ADvBaseCard {

    public ADvTextCard(NativeBasePage bindPage, String cardId) {
        super(bindPage, cardId);
    }

    @Override
    protected View createItemView(ViewGroup container) {
        return LayoutInflater.from(container.getContext()).inflate(R.layout.store_second_adv_text_item, container, false);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.store_second_adv_card;
    }
}
