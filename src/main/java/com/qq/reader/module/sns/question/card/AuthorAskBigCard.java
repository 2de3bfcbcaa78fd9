/*
 * A larger layout for the author ask card. It keeps all of its parent's parsing and click handling
 * and changes only the layout and the two statistics events, so its clicks and exposures are
 * counted apart from the normal card.
 */
package com.qq.reader.module.sns.question.card;

import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.rdm.RDM;

/**
 * 大卡片，作者ASK卡片
 * 打点为了区分出来见{@link AuthorAskCard}
 */
public class AuthorAskBigCard extends AuthorAskCard{

    public AuthorAskBigCard(NativeBasePage bindPage, String cardRootName, int categoryid) {
        super(bindPage, cardRootName, categoryid);
    }

    @Override
    protected void reportAskClick() {
        RDM.stat("event_Z461",null, ReaderApplication.getApplicationImp());
    }

    @Override
    protected void reportAskExposure() {
        RDM.stat("event_Z460",null, ReaderApplication.getApplicationImp());
    }

    @Override
    public int getResLayoutId() {
        return R.layout.qr_author_ask_big_card_layout;
    }
}
