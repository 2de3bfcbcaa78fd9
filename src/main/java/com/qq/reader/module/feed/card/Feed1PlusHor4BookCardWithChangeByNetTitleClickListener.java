/*
 * Handles clicks on the card title: logs a stat with the title's right-hand text, then asks the
 * card to fetch a new book set.
 */
package com.qq.reader.module.feed.card;

import android.view.View;

import com.qq.reader.module.bookstore.qnative.card.cardtitle.UnifyCardTitle;
import com.qq.reader.statistics.EventTrackAgent;

class Feed1PlusHor4BookCardWithChangeByNetTitleClickListener implements View.OnClickListener {

    /**
     * Both fields must be assigned before a click, since onClick uses each of them.
     */
    UnifyCardTitle title;
    Feed1PlusHor4BookCardWithChangeByNet card;
    @Override
    public void onClick(View v) {
        card.statItemClick(title.getRightTextValue(), "", "", -1);
        card.requestChangeBooks();
        EventTrackAgent.onClick(v);

    }
}
