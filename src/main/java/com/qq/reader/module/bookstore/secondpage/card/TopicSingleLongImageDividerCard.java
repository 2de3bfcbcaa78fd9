/*
 * Variant of the single long-image topic card. After the base binding it shows the common divider
 * view when the layout has one, while returning false from isDividerVisible keeps the base card's
 * own topic divider hidden.
 */
package com.qq.reader.module.bookstore.secondpage.card;

import android.view.View;

import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.xx.reader.R;

public class TopicSingleLongImageDividerCard extends TopicSingleLongImageCard {

    public TopicSingleLongImageDividerCard(NativeBasePage nativeBasePage, String cardRootName) {
        super(nativeBasePage, cardRootName);
    }

    @Override
    public void attachView() {
        super.attachView();
        View divider=ViewHolder.findCachedView(getCardRootView(),R.id.qr_card_common_divider);
        if(divider!=null) {
            divider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected boolean isDividerVisible() {
        return false;
    }
}
