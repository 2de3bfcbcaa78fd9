package com.qq.reader.module.bookstore.qnative.card.impl;

import com.qq.reader.module.bookstore.qnative.card.BaseCommentCard;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;

/**
 * The title card of a book club comment list: its title, the list's reply count and whether the
 * "no reply" tip shows. A page sets these before the card is shown; each kind of title card
 * (e.g. the chapter end's BookClubChapterEndTitleCard) draws them in its own layout.
 */
public abstract class BookClubTitleCard extends BaseCommentCard {
    protected String title;
    protected int replyCount;
    protected boolean showNoReply;

    public BookClubTitleCard(NativeBasePage nativeBasePage, String type, int cardType) {
        super(nativeBasePage, type, cardType);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public void setShowNoReply(boolean showNoReply) {
        this.showNoReply = showNoReply;
    }
}
