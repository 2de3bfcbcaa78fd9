/*
 * Handles a tap on a picture item: it runs the item's URL from the card's activity, records the
 * click with the item title and position, then reports the view click.
 */
package com.qq.reader.module.feed.card;

import android.view.View;

import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.statistics.EventTrackAgent;

class FeedWonderfulContentCardPicClickListener implements View.OnClickListener {
    FeedWonderfulContentCard.PicItem item;
    FeedWonderfulContentCard card;
    int position;

    @Override
    public void onClick(View view) {
        // The jump and the click stat share one try, so a failing URL also skips statItemClick,
        // while EventTrackAgent.onClick still runs.
        try {
            URLCenter.excuteURL(card.getEvnetListener().getFromActivity(), item.url);
            card.statItemClick(item.title, "", "", position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        EventTrackAgent.onClick(view);
    }
}
