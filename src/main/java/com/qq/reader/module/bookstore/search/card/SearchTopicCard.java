package com.qq.reader.module.bookstore.search.card;

import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;

/**
 * 搜索专题（cardtype 6）: the server sends it in the direct-zone form of the tag/classify card
 * (title, "qurl" to the whole topic, up to four books in "bookList"); the builder gives it display
 * mode 3, which shows the full-list link.
 */
public class SearchTopicCard extends SearchTagClassifyDirectzoneCard {
    public SearchTopicCard(NativeBasePage nativeBasePage, String type, int displayMode) {
        super(nativeBasePage, type, displayMode);
    }
}
