/*
 * Extends AuthorAskCard and adds only a protected constructor that passes it null, null and 0.
 */
package com.qq.reader.module.sns.bookcomment.card;

import com.qq.reader.module.sns.question.card.AuthorAskCard;

public class CommentSquareAuthorAskCard extends AuthorAskCard {
    protected CommentSquareAuthorAskCard() {
        super(null, null, 0);
    }
}
