/*
 * Handles a tap on one grid book: it reports the click with the book id and slot position, hands
 * the item the card's event listener to open it, then records the view click. The item, position
 * and card fields must be set before use, because none is null-checked.
 */
package com.qq.reader.module.feed.card;

import android.view.View;

import com.qq.reader.module.bookstore.qnative.item.BookItem;
import com.qq.reader.statistics.EventTrackAgent;

class FeedGrid4x2HorBookCardItemClickListener implements View.OnClickListener {
    BookItem item;
    int position;
    FeedGrid4x2HorBookCard card;

    @Override

    public void onClick(View v) {
        card.statItemClick("bid", String.valueOf(item.getBookId()),
                position);
        item.handleClick(card.getEvnetListener());
        EventTrackAgent.onClick(v);
    }
}
