/*
 * Handles a click on the card title: it records an item click with the title's right-hand text,
 * runs the card's native action and sends event_C143.
 */
package com.qq.reader.module.feed.card;

import android.view.View;

import com.qq.reader.module.bookstore.qnative.card.cardtitle.UnifyCardTitle;
import com.qq.reader.statistics.EventTrackAgent;

class FeedPublish2BigPict4CardTitleClickListener implements View.OnClickListener {
    FeedPublish2BigPict4Card card;
    UnifyCardTitle title;


    @Override
    public void onClick(View v) {
        try {
            card.statItemClick(title.getRightTextValue(), "", "", -1);
            card.triggerNativeAction();
            card.reportEventC143();
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        // This runs outside the try, so the click is still tracked when card or title is null or a
        // step above throws.
        EventTrackAgent.onClick(v);
    }
}
