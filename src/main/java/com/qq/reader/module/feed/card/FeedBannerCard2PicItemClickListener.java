/*
 * Opens an item's link when its FeedBannerCard2Pic banner is clicked, using the owner card's
 * activity, and tracks the click.
 */
package com.qq.reader.module.feed.card;

import android.view.View;

import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.statistics.EventTrackAgent;

class FeedBannerCard2PicItemClickListener implements View.OnClickListener {
    FeedBannerCard2Pic.BannerAdvItem item;
    FeedBannerCard2Pic owner;

    @Override
    public void onClick(View v) {
        String qurl = this.item.url;
        // Only links that URLCenter recognises are opened. Failures are printed, and the click is
        // still tracked.
        if (URLCenter.isMatchQURL(qurl)) {
            try {
                URLCenter.excuteURL(this.owner.getEvnetListener().getFromActivity(), qurl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        EventTrackAgent.onClick(v);
    }
}
