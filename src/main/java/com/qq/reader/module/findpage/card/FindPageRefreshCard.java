/*
 * Refresh prompt card that shows fixed text and uses stat type 0, so the base class sends its
 * exposure and click events.
 */
package com.qq.reader.module.findpage.card;

import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;

public class FindPageRefreshCard extends FindPageSingleTextBaseCard {

    public FindPageRefreshCard(NativeBasePage bindPage, String ecardId) {
        super(bindPage, ecardId);
    }


    @Override
    public int getStatType() {
        return 0;
    }

    @Override
    public String getText() {
        return "上次浏览到这里，点此刷新";
    }
}
