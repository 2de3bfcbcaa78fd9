/*
 * Handles a tap on a book in the four- or eight-book card: it reports a "bid" click at its
 * position, then opens the book's detail page from the listener's activity.
 */
package com.qq.reader.module.feed.card;

import android.view.View;

import com.qq.reader.module.bookstore.qnative.item.FreeItem;
import com.qq.reader.statistics.EventTrackAgent;

class FeedHor4BookCardItemClickListener implements View.OnClickListener {
    FreeItem item;
    int position;
    FeedHor4BookCard card;

    @Override

    public void onClick(View v) {
        card.statItemClick("bid", String.valueOf(item.getBookId()),
                position);
        // A failure while opening the detail page is caught and printed, so the click tracking
        // below still runs.
        try {
            item.openDetail(card.getEvnetListener().getFromActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }

        EventTrackAgent.onClick(v);
    }
}
