package com.qq.reader.module.sns.bookcomment.card;

/**
 * Holds no members; nothing here creates cards.
 */
public class CommentSquareCardCreator {
}
