package com.qq.reader.module.sns.question.card;

/**
 * 描述：用于给 BaseCard 的 AttachView 中设置顶部标签
 */

public interface FamousAuthorSayCardInfoSetter {

    /**
     * Lets the page toggle the top tag and pass in the card's list position.
     */
    void setTopTagVisible(boolean visible);

    void setCardPosition(int position);

}
