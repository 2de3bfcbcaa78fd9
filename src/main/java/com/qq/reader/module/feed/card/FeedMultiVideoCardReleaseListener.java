/*
 * When the card's horizontal scroll view reports a release, opens the video list page with tab "3"
 * and whatever recListJson holds, which is null before the list request succeeds.
 */
package com.qq.reader.module.feed.card;

import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.module.bookstore.qnative.view.HorizontalScrollView;

class FeedMultiVideoCardReleaseListener implements HorizontalScrollView.OnReleaseListener {

    FeedMultiVideoCard card;

    FeedMultiVideoCardReleaseListener(FeedMultiVideoCard feedMultiVideoCard) {
        this.card = feedMultiVideoCard;
    }

    @Override // com.qq.reader.module.bookstore.qnative.view.HorizontalScrollView.OnReleaseListener
    public void onRelease() {
        JumpActivityUtil.goVideoListPage(this.card.getEvnetListener().getFromActivity(), "3", "", 0, this.card.recListJson, "-1");
    }
}
