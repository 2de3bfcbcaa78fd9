/*
 * Handles a tap on one of the three books by reporting a "bid" click at its position. It then lets
 * the FreeItem handle the click through the card's event listener and records the view click.
 */
package com.qq.reader.module.feed.card;

import android.view.View;

import com.qq.reader.module.bookstore.qnative.item.FreeItem;
import com.qq.reader.statistics.EventTrackAgent;

class FeedHor3BookCardItemClickListener implements View.OnClickListener {
    FreeItem item;
    int position;
    FeedHor3BookCard card;

    @Override

    public void onClick(View v) {
        card.statItemClick("bid", String.valueOf(item.getBookId()),
                position);
        item.handleClick(card.getEvnetListener());
        EventTrackAgent.onClick(v);

    }
}
