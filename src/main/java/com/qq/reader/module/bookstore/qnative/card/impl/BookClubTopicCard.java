package com.qq.reader.module.bookstore.qnative.card.impl;

import android.view.View;

import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.sns.fansclub.cards.FansClubTopicCard;
import com.qq.reader.module.topiccomment.bean.TopicCommentBean;
import com.xx.reader.R;

/**
 * A book club comment (its user, title, text, pictures, likes, replies and topic), the card the
 * fans club shows as FansClubTopicCard (whose log tag is this card's name). The book club's pages
 * add to it: the page type it is made for, the listener a tap on the card's body runs
 * (createClickListener; the comment's detail when none is given), whether its reply area opens the
 * replies, and the topic it is shown under.
 */
public class BookClubTopicCard extends FansClubTopicCard {

    /** The page type the card was made for (1005: a topic's hot comments). */
    protected final int pageType;
    /** What a tap on the card's body runs; null keeps the comment's detail. */
    protected View.OnClickListener clickListener;

    public BookClubTopicCard(NativeBasePage bindPage, String cardId, int pageType, int cardType) {
        super(bindPage, cardId, cardType);
        this.pageType = pageType;
        clickListener = createClickListener();
    }

    /** The listener of a tap on the card's body; null (the default) opens the comment's detail. */
    protected View.OnClickListener createClickListener() {
        return null;
    }

    /** Whether a tap on the reply area opens the comment's replies. */
    protected boolean isReplyEnabled() {
        return true;
    }

    public void setTopicBean(TopicCommentBean topicBean) {
        this.topicBean = topicBean;
    }

    @Override
    public void attachView() {
        super.attachView();
        if (clickListener != null) {
            getCardRootView().setOnClickListener(clickListener);
        }
        if (!isReplyEnabled()) {
            View replyLayout = ViewHolder.findCachedView(getCardRootView(), R.id.reply_clicklayout);
            if (replyLayout != null) {
                replyLayout.setOnClickListener(null);
            }
        }
    }

    /** Two cards of the same comment are equal, so a page that loads more drops the ones it shows. */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BookClubTopicCard) || commentId == null) {
            return false;
        }
        return commentId.equals(((BookClubTopicCard) o).commentId);
    }

    @Override
    public int hashCode() {
        return commentId == null ? super.hashCode() : commentId.hashCode();
    }
}
