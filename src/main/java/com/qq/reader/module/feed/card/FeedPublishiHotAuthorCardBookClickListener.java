/*
 * Opens a book's detail page from the card's activity and records the click by book id and slot
 * position.
 */
package com.qq.reader.module.feed.card;

import android.view.View;

import com.qq.reader.module.bookstore.qnative.item.FreeItem;
import com.qq.reader.statistics.EventTrackAgent;

class FeedPublishiHotAuthorCardBookClickListener implements View.OnClickListener {
    int position;
    FreeItem item;
    FeedPublishiHotAuthorCard card;


    @Override
    public void onClick(View v) {
        try {
            item.jumpToDetail(card.getEvnetListener().getFromActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This runs outside the try, so the click is recorded even when jumpToDetail throws.
        card.statItemClick("bid", String.valueOf(item.getBookId()), position);
        EventTrackAgent.onClick(v);
    }
}
