/*
 * Extends AuthorSayNewCard and keeps its behaviour, but sends its own play and exposure stat
 * events, each carrying the card's origin type under the "origin" key. The public constructor
 * forwards page, root name and category id; CommentSquareCardCreator builds this card for style 9.
 */
package com.qq.reader.module.sns.bookcomment.card;

import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.sns.question.card.AuthorSayNewCard;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.rdm.RDM;

import java.util.HashMap;
import java.util.Map;

public class CommentSquareAuthorSayNewCard extends AuthorSayNewCard {
    protected CommentSquareAuthorSayNewCard() {
        super(null, null, 0);
    }

    public CommentSquareAuthorSayNewCard(NativeBasePage bindPage, String cardRootName, int categoryid) {
        super(bindPage, cardRootName, categoryid);
    }

    @Override
    protected void reportPlayStat() {
        Map<String, String> params = new HashMap<>();
        params.put("origin", getOriginType());
        RDM.stat("event_Z455", params, ReaderApplication.getApplicationImp());
    }

    @Override
    protected void reportExposure() {
        Map<String, String> params = new HashMap<>();
        params.put("origin", getOriginType());
        RDM.stat("event_Z454", params, ReaderApplication.getApplicationImp());
    }
}
