/*
 * Opens the video list page from the title's right icon with tab "0" and the card's recListJson.
 * It does so only when attachView has set currentItem and the device isn't on a mobile network;
 * the click is tracked either way.
 */
package com.qq.reader.module.feed.card;

import android.view.View;

import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.view.videoplayer.NetworkChangeReceiver;

class FeedOptVideoCardTitleIconClickListener implements android.view.View.OnClickListener {

    FeedOptVideoCard card;

    FeedOptVideoCardTitleIconClickListener(FeedOptVideoCard feedOptVideoCard) {
        this.card = feedOptVideoCard;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        if (this.card.currentItem != null && !NetworkChangeReceiver.isMobileNetwork()) {
            JumpActivityUtil.goVideoListPage(this.card.getEvnetListener().getFromActivity(), "0", "", 0, this.card.recListJson, "-1");
        }
        EventTrackAgent.onClick(view);
    }
}
