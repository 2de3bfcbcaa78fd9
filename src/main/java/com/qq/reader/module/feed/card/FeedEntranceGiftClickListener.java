/*
 * Click handler that passes its gift and the card's host activity to RookieGiftHelper, then
 * records the click. Both gift and card must be set before a click arrives.
 */
package com.qq.reader.module.feed.card;

import android.view.View;

import com.qq.reader.module.rookie.model.RookieGift;
import com.qq.reader.module.rookie.presenter.RookieGiftHelper;
import com.qq.reader.statistics.EventTrackAgent;

class FeedEntranceGiftClickListener implements View.OnClickListener {

    RookieGift gift;
    FeedEntranceCard card;

    @Override
    public void onClick(View v) {
        RookieGiftHelper.getInstance().onGiftClick(card.getEvnetListener().getFromActivity(), gift);
        EventTrackAgent.onClick(v);
    }
}
