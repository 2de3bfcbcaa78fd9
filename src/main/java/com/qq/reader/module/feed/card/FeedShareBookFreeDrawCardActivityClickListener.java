/*
 * Handles a click on an activity item: it opens the item's url from the card's activity, sets the
 * card's stat column to positionId, then reports the click. Both fields must be set before any
 * click.
 */
package com.qq.reader.module.feed.card;

import android.view.View;

import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.statistics.EventTrackAgent;

class FeedShareBookFreeDrawCardActivityClickListener implements View.OnClickListener {
    FeedShareBookFreeDrawCard.ActivityItem activityItem;
    FeedShareBookFreeDrawCard card;

    @Override
    public void onClick(View view) {
        // A failure in navigation or stats is printed and swallowed, so the click is still tracked
        // below.
        try {
            URLCenter.excuteURL(this.card.getEvnetListener().getFromActivity(), this.activityItem.url);
            this.card.getCardStatInfo().setColumn(this.activityItem.positionId);
            this.card.statItemClick(this.activityItem.dataType, this.activityItem.origin, 0);
        }catch (Exception e){
            e.printStackTrace();
        }
        EventTrackAgent.onClick(view);
    }
}
