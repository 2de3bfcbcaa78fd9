package com.qq.reader.module.bookstore.qnative.model.bookclub;

/** The topic a book club comment page belongs to; a comment page holds one. */
public class BookClubTopic {
}
