package com.qq.reader.module.sns.chaptercomment.paragraphtab.card;

import com.qq.reader.module.bookstore.qnative.item.NewCommentItem;

/**
 * Adds the book name and underlined text that sharing a comment needs.
 */
public class ChapterEndParaCommentItem extends NewCommentItem {

    /*
      小说名
     */
    public String bookName;

    /*
      划线内容
     */
    public String originText;
}
