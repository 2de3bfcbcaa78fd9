package com.qq.reader.module.bookstore.qnative.item;

/**
 * A reply shown under a special comment; BookclubSpecilaCommentListCard keeps up to three of
 * them next to its rows.
 */
public class ReplyNode {
}
