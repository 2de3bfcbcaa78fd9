package com.qq.reader.module.bookstore.search.card;

import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;

/**
 * 搜索作者推荐（cardtype 9）: the server sends it in the direct-zone form of the tag/classify card (title, "totalbooks",
 * "qurl" to the whole list, up to four books in "bookList"), so it is shown as that card.
 */
public class SearchAuthorRecCard extends SearchTagClassifyDirectzoneCard {
    public SearchAuthorRecCard(NativeBasePage nativeBasePage, String type) {
        super(nativeBasePage, type, 0);
    }
}
