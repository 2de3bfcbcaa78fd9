/*
 * Handles a tap on one ad item: it opens the item's url from the card's activity, sets the card's
 * stat column to the item's positionId, and logs an "aid" click with the item's origin and
 * position. Any exception in those steps is printed and swallowed, and the tap is still reported
 * to EventTrackAgent.
 */
package com.qq.reader.module.feed.card;

import android.view.View;

import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.statistics.EventTrackAgent;

/**
 * cpItem, baseCard and position must be set before a tap; if any is null, the failure happens
 * inside the try and is only printed.
 */
class CpClickListener implements View.OnClickListener {
        FeedCpCard.CpItem cpItem;
        FeedCpCard baseCard;
        int position;
        @Override
        public void onClick(View v)  {
            try {
                URLCenter.excuteURL(baseCard.getEvnetListener().getFromActivity(), cpItem.url);
                baseCard.getCardStatInfo().setColumn(cpItem.positionId);
                baseCard.statItemClick("aid", cpItem.statOrigin, position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            EventTrackAgent.onClick(v);
        }
    }
