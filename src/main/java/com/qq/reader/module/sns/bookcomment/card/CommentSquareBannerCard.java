/*
 * Reuses ADvCard for the banner's display and item clicks and adds one stat event to each. The
 * click event is recorded after the parent's onItemClick returns, and the exposure event after the
 * parent's attachView has bound the banner.
 */
package com.qq.reader.module.sns.bookcomment.card;

import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.bookstore.secondpage.card.ADvBaseCard;
import com.qq.reader.module.bookstore.secondpage.card.ADvCard;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.rdm.RDM;

/**
 * 书评广场banner，复用了ADvCard逻辑
 */
public class CommentSquareBannerCard extends ADvCard {
    public CommentSquareBannerCard(NativeBasePage nativePage, String str) {
        super(nativePage, str);
    }

    @Override
    protected void onItemClick(ADvBaseCard.AdvCardItemModel advCardItemModel, int i) {
        super.onItemClick(advCardItemModel, i);
        RDM.stat("event_Z175", null, ReaderApplication.getApplicationImp());
    }

    @Override
    public void attachView() {
        super.attachView();
        RDM.stat("event_Z174", null, ReaderApplication.getApplicationImp());
    }
}
