/*
 * Handles a tap on one picture: it opens the item's url from the card's activity, sets the stat
 * column to the item's positionId and records the click at cardIndex.
 */
package com.qq.reader.module.feed.card;

import android.view.View;

import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.statistics.EventTrackAgent;

class FeedPublish2BigPictCardPicClickListener implements View.OnClickListener {
    int cardIndex;
    FeedPublish2BigPictCard card;
    FeedPublish2BigPictCard.PicItem picItem;


    @Override
    public void onClick(View v) {
        try {
            URLCenter.excuteURL(card.getEvnetListener().getFromActivity(), picItem.url);
            card.getCardStatInfo().setColumn(picItem.positionId);
            card.statItemClick("aid", picItem.statOrigin, cardIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Tracking runs even if the jump or the stat calls threw.
        EventTrackAgent.onClick(v);
    }
}
