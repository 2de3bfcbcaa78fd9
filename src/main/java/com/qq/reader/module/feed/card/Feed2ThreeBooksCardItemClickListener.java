/*
 * Opens the clicked activity's url via URLCenter, then sets the stat column to the item's
 * positionId and records a click stat with its dataType, origin and position.
 */
package com.qq.reader.module.feed.card;

import android.view.View;

import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.statistics.EventTrackAgent;

class Feed2ThreeBooksCardItemClickListener implements View.OnClickListener {

    FeedShareBookFreeDrawCard.ActivityItem item;
    int position;
    Feed2ThreeBooksCard card;

    @Override
    public void onClick(View view) {
        try {
            // If this call throws, the stat steps after it are skipped, but
            // EventTrackAgent.onClick still runs.
            URLCenter.excuteURL(card.getEvnetListener().getFromActivity(), item.url);

            card.getCardStatInfo().setColumn(item.positionId);
            card.statItemClick(item.dataType, item.origin, position);

        } catch (Exception e) {
            e.printStackTrace();
        }
        EventTrackAgent.onClick(view);
    }
}
