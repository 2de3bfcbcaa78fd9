package com.qq.reader.module.bookstore.search.card;

import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;

/**
 * 搜索出版社直达区（cardtype 5）: the server sends it in the direct-zone form of the tag/classify card (title, "totalbooks",
 * "qurl" to the whole list, up to four books in "bookList"), so it is shown as that card.
 */
public class SearchPublisherDirectzoneCard extends SearchTagClassifyDirectzoneCard {
    public SearchPublisherDirectzoneCard(NativeBasePage nativeBasePage, String type) {
        super(nativeBasePage, type, 0);
    }
}
