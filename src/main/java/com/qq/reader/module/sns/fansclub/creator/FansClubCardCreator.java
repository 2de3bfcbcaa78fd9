/*
 * Picks the card object for one slot of a server-driven page from an integer type code: 3 builds
 * an AuthorSayNewCard, 2 an AuthorAskCard and 1 a FansClubTopicCard, each bound to the page and
 * its position index. Any other code leaves the result null, so callers must check for null before
 * using it.
 */
package com.qq.reader.module.sns.fansclub.creator;

import com.qq.reader.module.bookstore.qnative.card.BaseCommentCard;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeCommonServerPage;
import com.qq.reader.module.sns.fansclub.cards.FansClubTopicCard;
import com.qq.reader.module.sns.question.card.AuthorAskCard;
import com.qq.reader.module.sns.question.card.AuthorSayNewCard;

public class FansClubCardCreator {

    /**
     * 创建卡片
     * 
     * @param page
     *            卡片所在页面
     * @param cardType
     *            卡片类型
     * @param index
     *            卡片位置
     * @return 创建的卡片，类型未知时为null
     */
    public static BaseCommentCard createCard(NativeCommonServerPage page,
            int cardType, int index) {
        BaseCommentCard card = null;
        switch (cardType) {
        case 3:
            card = new AuthorSayNewCard(page, "question", index);
            break;
        case 2:
            card = new AuthorAskCard(page, "author", index);
            break;
        case 1:
            card = new FansClubTopicCard(page, "BookClubTopicCard",
                    index);
            // Only the topic card gets a more-link target; the other two cards are returned as
            // built.
            card.setMoreUrl("signal_commonlist");
            break;
        }
        return card;
    }

}
